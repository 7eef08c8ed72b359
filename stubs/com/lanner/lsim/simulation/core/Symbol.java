// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A BPMN element that sequence flows join, named by its id
public class Symbol {
    private final String m_name;
    public final List<Symbol> m_outgoing = new ArrayList<>();
    public final Map<String, Double> m_properties = new LinkedHashMap<>();
    public boolean m_start = false;
    public double m_interTriggerTimer = -1;
    public int m_triggerCount = -1;
    public double m_processingTime = 0;
    public int m_entered = 0;
    public int m_left = 0;

    public Symbol(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
