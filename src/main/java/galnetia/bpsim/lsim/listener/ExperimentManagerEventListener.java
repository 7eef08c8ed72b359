/*
 * Relays each experiment-manager callback (scenario started and completed, replication started and
 * completed) to the wrapped client with the same arguments, so client code does not have to
 * implement the engine's listener interface itself.
 */
package galnetia.bpsim.lsim.listener;

import com.lanner.lsim.experimentation.IExperimentManagerEventListener;
import com.lanner.lsim.simulation.core.Model;
import com.lanner.lsim.simulation.serialization.bpmn.paf.Scenario;

public class ExperimentManagerEventListener implements  IExperimentManagerEventListener
{
	/**
	 * Set once by the constructor; a null client would make every callback throw
	 * NullPointerException.
	 */
	IExperimentManagerEventListenerClient client;
	public ExperimentManagerEventListener(IExperimentManagerEventListenerClient client_){
		client = client_;
	}

	@Override
	public void onScenarioStarted(Scenario scnr) {
		client.onScenarioStarted(scnr);
	}

	@Override
	public void onScenarioCompleted(Scenario scnr) {
		client.onScenarioCompleted(scnr);
	}

	@Override
	public void onReplicationStarted(Scenario scnr, int idx, Model model) {
		client.onReplicationStarted(scnr, idx, model);
	}

	@Override
	public void onReplicationCompleted(Scenario scnr, int idx, Model model) {
		client.onReplicationCompleted(scnr, idx, model);
	}
}
