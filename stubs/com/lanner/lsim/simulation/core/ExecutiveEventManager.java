// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.core;

import java.util.ArrayList;
import java.util.List;

public class ExecutiveEventManager {
    final List<IExecutiveEventListener> m_listeners = new ArrayList<>();

    public void addExecutiveEventListener(IExecutiveEventListener listener) {
        m_listeners.add(listener);
    }
}
