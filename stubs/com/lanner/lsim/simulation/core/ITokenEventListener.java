// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.core;

public interface ITokenEventListener {
    public void onTokenEnter(Token token);
    public void onTokenLeave(Token token);
    public void onTokenLocationChanged(Token token, Symbol previous, Symbol current);
}
