/*
 * Callbacks a client receives from ExecutiveEventListener about model lifecycle control events.
 */
package galnetia.bpsim.lsim.listener;

import com.lanner.lsim.simulation.core.Model;

public interface IExecutiveEventListenerClient{
	// Control events
	public void onStart(Model m);
	public void onStop(Model m);
	public void onInitialized(Model m);
}
