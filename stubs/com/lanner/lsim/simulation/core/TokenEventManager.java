// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.core;

import java.util.ArrayList;
import java.util.List;

public class TokenEventManager {
    final List<ITokenEventListener> m_listeners = new ArrayList<>();

    public void addTokenEventListener(ITokenEventListener listener) {
        m_listeners.add(listener);
    }

    public void removeTokenEventListener(ITokenEventListener listener) {
        m_listeners.remove(listener);
    }
}
