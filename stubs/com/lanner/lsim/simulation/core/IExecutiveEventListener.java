// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.core;

public interface IExecutiveEventListener {
    public void onStart(Model model);
    public void onStop(Model model);
    public void onTimeChanged(Model model);
    public void onInitialized(Model model);
}
