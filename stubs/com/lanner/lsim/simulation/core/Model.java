// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class Model {
    public final Map<String, Symbol> m_symbols = new LinkedHashMap<>();
    public double m_clock = 0;
    int m_tokenCount = 0;
    Executive m_executive = null;
    private final TokenEventManager m_tokenEventManager = new TokenEventManager();

    public TokenEventManager getTokenEventManager() {
        return m_tokenEventManager;
    }

    public Executive getExecutive() {
        return m_executive;
    }
}
