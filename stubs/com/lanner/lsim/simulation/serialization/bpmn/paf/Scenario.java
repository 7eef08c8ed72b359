// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.serialization.bpmn.paf;

import com.lanner.lsim.simulation.calendar.TimeSpan;
import com.lanner.lsim.simulation.serialization.bpmn.Formatter;

import org.w3c.dom.Element;

// A BPSim Scenario element, with its replication count and Duration (none: no end)
public class Scenario {
    public final Element m_element;
    public int m_replication = 1;
    public TimeSpan m_duration = new TimeSpan(Integer.MAX_VALUE, 0, 0, 0);

    public Scenario(Element element) {
        m_element = element;
        for (Element parameters : Formatter.each(element, "ScenarioParameters")) {
            if (parameters.hasAttribute("replication")) {
                m_replication = Integer.parseInt(parameters.getAttribute("replication"));
            }
            for (Element duration : Formatter.each(parameters, "Duration")) {
                m_duration = new TimeSpan(0, 0, 0, (int) Formatter.value(duration));
            }
        }
    }

    public String getName() {
        return m_element.getAttribute("name");
    }
}
