// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.serialization;

import com.lanner.lsim.simulation.core.Model;
import com.lanner.lsim.simulation.core.Symbol;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.xml.sax.SAXException;

public class Formatter {
    // Plain XML: the clock and, for each symbol, the tokens that entered and left it
    public void serializeReport(Model model, OutputStream stream) throws IOException, SAXException {
        StringBuilder xml = new StringBuilder("<report clock=\"" + model.m_clock + "\">\n");
        for (Symbol symbol : model.m_symbols.values()) {
            xml.append("<symbol name=\"" + symbol.getName() + "\" entered=\"" + symbol.m_entered + "\" left=\"" + symbol.m_left + "\"/>\n");
        }
        stream.write(xml.append("</report>\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
