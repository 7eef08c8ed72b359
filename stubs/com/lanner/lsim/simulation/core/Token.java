// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.core;

import java.util.ArrayList;
import java.util.List;

public class Token {
    private final int m_id;
    private final List<Attribute> m_attributes = new ArrayList<>();

    Token(int id) {
        m_id = id;
    }

    public int getId() {
        return m_id;
    }

    public List<Attribute> getAttributes() {
        return m_attributes;
    }

    // Sets the attribute, adding it the first time
    void set(String name, double value) {
        for (Attribute attribute : m_attributes) {
            if (attribute.getName().equals(name)) {
                attribute.m_value = value;
                return;
            }
        }
        m_attributes.add(new Attribute(name, value));
    }
}
