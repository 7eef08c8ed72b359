// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.experimentation;

import java.util.ArrayList;
import java.util.List;

public class ExperimentManagerEventManager {
    final List<IExperimentManagerEventListener> m_listeners = new ArrayList<>();

    public void addExperimentEventListener(IExperimentManagerEventListener listener) {
        m_listeners.add(listener);
    }
}
