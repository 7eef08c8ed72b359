// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.core;

public class Attribute {
    private final String m_name;
    double m_value;

    Attribute(String name, double value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public double toDouble() {
        return m_value;
    }
}
