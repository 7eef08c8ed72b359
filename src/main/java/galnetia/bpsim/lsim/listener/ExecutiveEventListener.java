/*
 * Adapts the simulation engine's executive listener to a smaller client interface, forwarding
 * start, stop and initialization callbacks unchanged and dropping time-change events.
 */
package galnetia.bpsim.lsim.listener;

import com.lanner.lsim.simulation.core.IExecutiveEventListener;
import com.lanner.lsim.simulation.core.Model;

public class ExecutiveEventListener implements  IExecutiveEventListener
{
	IExecutiveEventListenerClient client;
	public ExecutiveEventListener(IExecutiveEventListenerClient client_){
		client = client_;
	}

	@Override
	public void onStart(Model model) {
		client.onStart(model);
	}

	@Override
	public void onStop(Model model) {
		client.onStop(model);	
	}

	/**
	 * Time changes stop here; the client interface has no method to receive them.
	 */
	@Override
	public void onTimeChanged(Model model) {
	}

	@Override
	public void onInitialized(Model model) {
		client.onInitialized(model);		
	}

}
