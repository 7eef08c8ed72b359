// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.experimentation;

import com.lanner.lsim.simulation.calendar.CodeTimeSpanExpression;
import com.lanner.lsim.simulation.core.Executive;
import com.lanner.lsim.simulation.core.Model;
import com.lanner.lsim.simulation.exceptions.SimulationException;
import com.lanner.lsim.simulation.serialization.bpmn.Formatter;
import com.lanner.lsim.simulation.serialization.bpmn.paf.Scenario;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

// Runs each scenario's replications, each on a fresh model for the scenario's Duration, and writes their results
public class ExperimentManager {
    private final ExperimentManagerEventManager m_experimentEventManager = new ExperimentManagerEventManager();
    private volatile Scenario m_scenario = null;
    private volatile int m_replication = -1;
    private volatile Model m_model = null;
    private volatile boolean m_stop = false;

    public ExperimentManagerEventManager getExperimentEventManager() {
        return m_experimentEventManager;
    }

    public void run2(String modelFile, String reportFile) throws ExperimentManagerException {
        run2(modelFile, reportFile, null);
    }

    public void run2(String modelFile, String reportFile, String scenario) throws ExperimentManagerException {
        try {
            Element root;
            try (FileInputStream stream = new FileInputStream(modelFile)) {
                root = Formatter.parse(stream);
            }
            List<Scenario> scenarios = Formatter.scenarios(root, scenario);
            if (scenario != null && scenarios.isEmpty()) {
                throw new ExperimentManagerException("Scenario Not Found: " + scenario);
            }
            ByteArrayOutputStream results = new ByteArrayOutputStream();
            results.writeBytes("<experiment>\n".getBytes());
            for (Scenario s : scenarios) {
                if (m_stop) {
                    break;
                }
                m_experimentEventManager.m_listeners.forEach(l -> l.onScenarioStarted(s));
                results.writeBytes(("<scenario name=\"" + s.getName() + "\">\n").getBytes());
                for (int i = 0; i < s.m_replication && !m_stop; i++) {
                    final int replication = i;
                    Model model = new Model();
                    new Formatter().load(model, root, s);
                    Executive executive = new Executive(model);
                    m_scenario = s;
                    m_replication = replication;
                    m_model = model;
                    m_experimentEventManager.m_listeners.forEach(l -> l.onReplicationStarted(s, replication, model));
                    executive.run(new CodeTimeSpanExpression(s.m_duration));
                    m_model = null;
                    m_experimentEventManager.m_listeners.forEach(l -> l.onReplicationCompleted(s, replication, model));
                    results.writeBytes(("<replication index=\"" + replication + "\">\n").getBytes());
                    new com.lanner.lsim.simulation.serialization.Formatter().serializeReport(model, results);
                    results.writeBytes("</replication>\n".getBytes());
                }
                m_experimentEventManager.m_listeners.forEach(l -> l.onScenarioCompleted(s));
                results.writeBytes("</scenario>\n".getBytes());
            }
            results.writeBytes("</experiment>\n".getBytes());
            try (FileOutputStream stream = new FileOutputStream(reportFile)) {
                results.writeTo(stream);
            }
        } catch (IOException | ParserConfigurationException | SAXException | SimulationException ex) {
            throw new ExperimentManagerException(ex.getMessage());
        }
    }

    // The model in hand for that scenario and replication, else null
    public Model getRunningReplication(String scenarioName, int replication) {
        Model model = m_model;
        return model != null && m_scenario.getName().equals(scenarioName) && m_replication == replication ? model : null;
    }

    // Halts the running replication and starts no further one
    public void stop() {
        m_stop = true;
        Model model = m_model;
        if (model != null) {
            model.getExecutive().halt();
        }
    }
}
