/*
 * Callbacks relayed by ExperimentManagerEventListener at each scenario boundary and each
 * replication boundary.
 */
package galnetia.bpsim.lsim.listener;

import com.lanner.lsim.simulation.core.Model;
import com.lanner.lsim.simulation.serialization.bpmn.paf.Scenario;

public interface IExperimentManagerEventListenerClient{
	public void onScenarioStarted(Scenario scenario);
	public void onScenarioCompleted(Scenario scenario);
	/**
	 * replicationIndex is the engine's index, passed through unchanged by
	 * ExperimentManagerEventListener.
	 */
	public void onReplicationStarted(Scenario scenario, int replicationIndex, Model model);
	public void onReplicationCompleted(Scenario scenario, int replicationIndex, Model model);
}
