// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.experimentation;

import com.lanner.lsim.simulation.core.Model;
import com.lanner.lsim.simulation.serialization.bpmn.paf.Scenario;

public interface IExperimentManagerEventListener {
    public void onScenarioStarted(Scenario scenario);
    public void onScenarioCompleted(Scenario scenario);
    public void onReplicationStarted(Scenario scenario, int replication, Model model);
    public void onReplicationCompleted(Scenario scenario, int replication, Model model);
}
