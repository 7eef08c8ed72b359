// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.serialization.bpmn;

import com.lanner.lsim.simulation.core.Model;
import com.lanner.lsim.simulation.core.Symbol;
import com.lanner.lsim.simulation.serialization.bpmn.paf.Scenario;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// Reads a BPMN 2.0 file with BPSim data, matching elements by local name
public class Formatter {
    public void deserialize(Model model, InputStream stream) throws IOException, TransformerException, ParserConfigurationException, SAXException {
        deserialize(model, stream, null, 0);
    }

    public void deserialize(Model model, InputStream stream, String scenario, int replication) throws IOException, TransformerException, ParserConfigurationException, SAXException {
        Element root = parse(stream);
        List<Scenario> scenarios = scenarios(root, scenario);
        if (scenario != null && scenarios.isEmpty()) {
            throw new RuntimeException("Scenario Not Found: " + scenario);
        }
        load(model, root, scenarios.isEmpty() ? null : scenarios.get(0));
    }

    // Builds the model's symbols from the parsed file, with the scenario's parameters (none: no parameters)
    public void load(Model model, Element root, Scenario scenario) {
        for (Element flow : each(root, "sequenceFlow")) {
            symbol(model, flow.getAttribute("sourceRef")).m_outgoing.add(symbol(model, flow.getAttribute("targetRef")));
        }
        for (Element start : each(root, "startEvent")) {
            Symbol symbol = model.m_symbols.get(start.getAttribute("id"));
            if (symbol != null) {
                symbol.m_start = true;
            }
        }
        if (scenario == null) {
            return;
        }
        for (Element parameters : each(scenario.m_element, "ElementParameters")) {
            Symbol symbol = model.m_symbols.get(parameters.getAttribute("elementRef"));
            if (symbol == null) {
                continue;
            }
            for (Element parameter : each(parameters, "InterTriggerTimer")) {
                symbol.m_interTriggerTimer = value(parameter);
            }
            for (Element parameter : each(parameters, "TriggerCount")) {
                symbol.m_triggerCount = (int) value(parameter);
            }
            for (Element parameter : each(parameters, "ProcessingTime")) {
                symbol.m_processingTime = value(parameter);
            }
            for (Element parameter : each(parameters, "Property")) {
                symbol.m_properties.put(parameter.getAttribute("name"), value(parameter));
            }
        }
    }

    public static Element parse(InputStream stream) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(stream).getDocumentElement();
    }

    // The file's scenarios, or the one whose id or name is asked for
    public static List<Scenario> scenarios(Element root, String required) {
        List<Scenario> scenarios = new ArrayList<>();
        for (Element element : each(root, "Scenario")) {
            if (required == null || required.equals(element.getAttribute("id")) || required.equals(element.getAttribute("name"))) {
                scenarios.add(new Scenario(element));
            }
        }
        return scenarios;
    }

    public static List<Element> each(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    // The value attribute of the parameter's child: seconds for a DurationParameter, else the number
    public static double value(Element parameter) {
        Element child = each(parameter, "*").get(0);
        String value = child.getAttribute("value");
        return child.getLocalName().equals("DurationParameter") ? Duration.parse(value).toMillis() / 1000.0 : Double.parseDouble(value);
    }

    private static Symbol symbol(Model model, String id) {
        return model.m_symbols.computeIfAbsent(id, Symbol::new);
    }
}
