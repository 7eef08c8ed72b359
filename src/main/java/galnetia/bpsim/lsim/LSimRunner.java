/*
 * Wraps the simulation library in two modes: a single executive run on a model loaded from a BPMN
 * file, and an experiment that the library's ExperimentManager drives from the same file. A single
 * run needs InitialExecutive first, then Run, then SerializeResult, which writes the model's
 * report to a temporary XML file. Run2 stands alone and writes the experiment output straight to
 * its own temporary file. The runner is also the callback client for token, executive and
 * experiment events, turning each into a coded text message on the Transmitter. It records the
 * current scenario and replication so that a running replication can be halted.
 */
package galnetia.bpsim.lsim;

import com.lanner.lsim.experimentation.ExperimentManager;
import com.lanner.lsim.experimentation.ExperimentManagerEventManager;
import com.lanner.lsim.experimentation.ExperimentManagerException;
import com.lanner.lsim.simulation.calendar.CodeTimeSpanExpression;
import com.lanner.lsim.simulation.calendar.TimeSpan;
import com.lanner.lsim.simulation.core.Attribute;
import com.lanner.lsim.simulation.core.Executive;
import com.lanner.lsim.simulation.core.Model;
import com.lanner.lsim.simulation.core.Symbol;
import com.lanner.lsim.simulation.core.Token;
import com.lanner.lsim.simulation.exceptions.SimulationException;
import com.lanner.lsim.simulation.serialization.Formatter;
import com.lanner.lsim.simulation.serialization.bpmn.paf.Scenario;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

import galnetia.bpsim.common.Transmitter;
import galnetia.bpsim.lsim.listener.ExecutiveEventListener;
import galnetia.bpsim.lsim.listener.ExperimentManagerEventListener;
import galnetia.bpsim.lsim.listener.IExecutiveEventListenerClient;
import galnetia.bpsim.lsim.listener.IExperimentManagerEventListenerClient;
import galnetia.bpsim.lsim.listener.ITokenEventListenerClient;
import galnetia.bpsim.lsim.listener.TokenEventListener;

public class LSimRunner implements ITokenEventListenerClient, IExecutiveEventListenerClient, IExperimentManagerEventListenerClient {
    /**
     * The BPMN file that load reads and that Run2 hands to the experiment manager.
     */
    private String fileName;

    /**
     * NONE until Run starts; Run sets FINISH, and EAController overwrites it with PAUSE or STOP on
     * command, and the message onStop sends depends on it.
     */
    public enum ExecutiveStatus {
        NONE, PAUSE, STOP, FINISH
    }
    /**
     * Set by InitialExecutive only after a successful load; package-visible so EAController can
     * stop, halt, resume and step it.
     */
    Executive executive = null;
	private Model model = null;
    public ExecutiveStatus status = ExecutiveStatus.NONE;
	/**
	 * Set by each Run2 call; it stays null in single-run mode, which makes
	 * haltCurrentExecutiveInExperimentManager do nothing.
	 */
	ExperimentManager experimentManager = null;
    /**
     * Kept so that onReplicationCompleted removes the same listener instance that
     * onReplicationStarted added.
     */
    TokenEventListener experimentTokenEventListener = null;
    /**
     * Track the running scenario and replication from the experiment callbacks; null and -1 mean
     * none is running.
     */
    Scenario currentScenarioInExperiment = null;
    int currentReplicationInExperiment = -1;
	
    public Transmitter m_transmitter = null;
	
    /**
     * Parts of the run length, which Run passes to TimeSpan in this order.
     */
    int days = 0;
    int hours = 0;
    int minutes = 0;
    int seconds = 0;
    
    // Constructor
    public LSimRunner(String inputFileName, int dayCount, int hourCount, int minuteCount, int secondCount) {
		fileName = inputFileName;
                days = dayCount;
                hours = hourCount;
                minutes = minuteCount;
                seconds = secondCount;
	}

    /**
     * Must come before loading, running or any event, since each of these sends through
     * m_transmitter.
     */
    void SetTransmeter(Transmitter t) {
        m_transmitter = t;
    }
    
    public boolean InitialExecutive(String requiredScenario) {    	    	
                // A fresh Model on every call, so a second call replaces the earlier model and its
                // listener.
                model = new Model();

                // Registers this runner, through a TokenEventListener, for the new model's token
                // events.
                TokenEventListener tokenEventListener = new TokenEventListener(this);
		model.getTokenEventManager().addTokenEventListener(tokenEventListener);
		
                boolean bModelLoaded = load(model, requiredScenario);
                
                // After a failed load the executive is not created, so Run must not follow a false
                // return.
                if (!bModelLoaded) {
                    return false;
                }
            	
		// Bound to the loaded model; its event listener routes executive events to this runner as
		// an IExecutiveEventListenerClient.
		executive = new Executive(model);
		
                ExecutiveEventListener executiveEventListener = new ExecutiveEventListener(this);
		executive.getExecutiveEventManager().addExecutiveEventListener(executiveEventListener);
                
                return true;
    }
	
    public void Run() {
        try {
            // FINISH is set before running, so a run that ends without a command is reported as
            // finished by onStop and also ends EAController's wait loop; a pause or quit command
            // overwrites it mid-run.
            status = ExecutiveStatus.FINISH;
			executive.run(new CodeTimeSpanExpression(new TimeSpan(days, hours, minutes, seconds)));
        } catch (SimulationException ex) {
			m_transmitter.send("ERROR Simulation Failed.");
        } catch (RuntimeException ex) {
            // Library messages are cut at "Entity:" and only the text before it is kept, so "Bad
            // value Entity: Task1" is sent as "ERROR Bad value "; a null message falls back to a
            // fixed text.
            String errorMsg = ex.getMessage();
            if (errorMsg != null) {
                int indexOf = errorMsg.indexOf("Entity:");
                if (indexOf != -1) {
                    errorMsg = errorMsg.substring(0, indexOf);
                }
            } else {
                errorMsg = "Simulation Failed.";
            }

            m_transmitter.send("ERROR " + errorMsg);
        }
	}
	
    /**
     * Writes the report of the model loaded by InitialExecutive, so that model must exist; the
     * path is both reported and returned, and stays empty if the temp file could not be created.
     */
    public String SerializeResult(){
        Formatter formatter = new Formatter();
        String reportFilePath = "";
        try {
            //Create temp file
            File temp = File.createTempFile("bpsimresult", ".xml");
            reportFilePath = temp.getAbsolutePath();

            //Serializes the model output
            try (FileOutputStream reportStream = new FileOutputStream(new File(reportFilePath))) {
                File reportFile = new File(reportFilePath);
                // if file doesnt exists, then create it
                if (!reportFile.exists()) {
                    reportFile.createNewFile();
                }
                // The try-with-resources closes the stream after the flush, before success is
                // reported.
                formatter.serializeReport(model, reportStream);
                reportStream.flush();
            }
            m_transmitter.send("INFOM Simulation Result Generated.");
        } catch (IOException ex) {
            m_transmitter.send("ERROR Simulation Report Create Failed.");
            Logger.getLogger(LSimRunner.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            // A SAX failure is only logged; the path is still reported and returned.
            Logger.getLogger(LSimRunner.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Sent after success or failure alike, with whatever path had been set.
        m_transmitter.send("INFOM Result File Path:" + reportFilePath);
        
        return reportFilePath;
    }
    
    /**
     * Runs a whole experiment from fileName and needs neither InitialExecutive nor Run; progress
     * arrives through the scenario and replication callbacks.
     */
    public String Run2(String requiredScenario) {
        
        // Kept in the field so that a quit command can stop it and halt its current replication.
        experimentManager = new ExperimentManager();
        
        ExperimentManagerEventManager experimentManagerEventManager = experimentManager.getExperimentEventManager();
        ExperimentManagerEventListener experimentEventListener = new ExperimentManagerEventListener(this);      
        experimentManagerEventManager.addExperimentEventListener(experimentEventListener);

        String reportFilePath = "";
        try {

            //Create temp file
            File temp = File.createTempFile("bpmnInterchangeSimResult", ".xml");
            reportFilePath = temp.getAbsolutePath();
            
            //Runs the experiment and writes the output to the temp file
            if (requiredScenario.isEmpty()) {
                // An empty scenario uses the two-argument run2; otherwise the named scenario is
                // passed on.
                experimentManager.run2(this.fileName, reportFilePath);
            }
            else {
                experimentManager.run2(this.fileName, reportFilePath, requiredScenario);
            }
        } catch (IOException ex) {
            Logger.getLogger(LSimRunner.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExperimentManagerException ex) {
			m_transmitter.send("ERROR Fail to execute BPMN interchange model.");            
        } catch (RuntimeException ex) {
            
            // Same cut at "Entity:" as in Run, with its own fallback text.
            String errorMsg = ex.getMessage();
            if (errorMsg != null) {
                int indexOf = errorMsg.indexOf("Entity:");
                if (indexOf != -1) {
                    errorMsg = errorMsg.substring(0, indexOf);
                }
            } else {
                errorMsg = "Simulation Fail to execute BPMN interchange model.";
            }

            m_transmitter.send("ERROR " + errorMsg);
            
        }
        // These two messages follow whichever branch ran, including the error branches.
        m_transmitter.send("INFOM BPSim Executed successfully.");
        m_transmitter.send("INFOM Result File Path:" + reportFilePath);
        
        return reportFilePath;
    }
    
    /**
     * Reads fileName into the given model and returns true only when deserialization completes;
     * each failure sends one ERROR message naming its kind and returns false.
     */
    private boolean load(Model model, String requiredScenario) {

        m_transmitter.send("INFOM Input File Path:" + fileName);
        
        // auto close inputStream
        try (FileInputStream is = new FileInputStream(fileName)) {            

                com.lanner.lsim.simulation.serialization.bpmn.Formatter formatter = new com.lanner.lsim.simulation.serialization.bpmn.Formatter();
                
                // An empty scenario uses the plain deserialize; otherwise the named scenario is
                // loaded.
                if (requiredScenario.equals("")) {
                    formatter.deserialize(model, is);
                }
                else {
                    formatter.deserialize(model, is, requiredScenario, 0);
                }

                m_transmitter.send("INFOM Loading BPMN Model - Succeeded.");
                
                return true;
                
        } catch (IOException ex) {
            m_transmitter.send("ERROR Loading BPMN Model - BPMN File Not Found.");
        } catch (TransformerException ex) {
            m_transmitter.send("ERROR Loading BPMN Model - Transform Input File Failed.");
        } catch (ParserConfigurationException ex) {
            m_transmitter.send("ERROR Loading BPMN Model - Parse BPSim Configuration Failed.");
        } catch (SAXException ex) {
            m_transmitter.send("ERROR Loading BPMN Model - Parse Input File Failed.");
        } catch (RuntimeException ex) {
            // Runtime errors from the library keep only the text before "Entity:", as in Run.
            String errorMsg = ex.getMessage();
            if (errorMsg != null) {
                int indexOf = errorMsg.indexOf("Entity:");
                if (indexOf != -1) {
                    errorMsg = errorMsg.substring(0, indexOf);
                }
            } else {
                errorMsg = "Loading BPMN Model - BPMN File (including BPSim Configuration) Not Valid.";
            }

            m_transmitter.send("ERROR " + errorMsg);
        } catch (Exception ex) {
            // Any other exception falls back to the generic invalid-file message.
            m_transmitter.send("ERROR Loading BPMN Model - BPMN File (including BPSim Configuration) Not Valid.");
        }        
        
        return false;
    }

    
    /**
     * Does nothing unless an experiment exists and both a scenario and a replication index are
     * recorded; the replication's model and executive are looked up by scenario name and index,
     * and either lookup may yield null.
     */
    public void haltCurrentExecutiveInExperimentManager() {
        if (experimentManager != null) {
            if (currentScenarioInExperiment != null && currentReplicationInExperiment != -1) {
                Model modelForCurrentScenarioAndReplication = experimentManager.getRunningReplication(currentScenarioInExperiment.getName(), currentReplicationInExperiment);
                if (modelForCurrentScenarioAndReplication != null) {
                    Executive executiveForCurrentScenarioAndReplication = modelForCurrentScenarioAndReplication.getExecutive();
                    if (executiveForCurrentScenarioAndReplication != null) {
                        executiveForCurrentScenarioAndReplication.halt();
                    }
                }
            }
        }
    }

    @Override
    public void onTokenLocationChanged(Token token, Symbol previous, Symbol current) {
        // Sends TOKEN plus the new symbol name, then one PROPV line for each non-null attribute as
        // id,symbol,attribute,value; token 3 entering Review with cost 12.5 gives
        // "PROPV3,Review,cost,12.5".
        m_transmitter.send("TOKEN" + current.getName());

        for (int i = 0; i < token.getAttributes().size(); i++)
		{
			Attribute attr = token.getAttributes().get(i);
			if (attr != null)
			{
				m_transmitter.send("PROPV" + token.getId() + "," + current.getName() + "," + attr.getName() + "," + attr.toDouble());
			}
		}
    }

    @Override
    public void onStart(Model model) {
        m_transmitter.send("INFOM Simulation Started.");
        
    }

    @Override
    public void onStop(Model model) {
        // Reports according to the status, which the caller of stop or halt sets first; NONE sends
        // nothing.
        if (status == ExecutiveStatus.PAUSE) {
            m_transmitter.send("INFOM Simulation Paused.");
        } else if (status == ExecutiveStatus.STOP) {
            m_transmitter.send("INFOM Simulation Stopped.");
        } else if (status == ExecutiveStatus.FINISH) {
            m_transmitter.send("INFOM Simulation Finished.");
        }
        
    }

    @Override
    public void onInitialized(Model model) {
        m_transmitter.send("INFOM Simulation Engine Initialized");
        
    }

    @Override
    public void onScenarioStarted(Scenario scnr) {
        // Recorded for haltCurrentExecutiveInExperimentManager and cleared again on completion.
        currentScenarioInExperiment = scnr;
        m_transmitter.send("SFSST Simulation for Scenario '" + scnr.getName() + "' Started.");
    }

    @Override
    public void onScenarioCompleted(Scenario scnr) {
        currentScenarioInExperiment = null;
        m_transmitter.send("SFSCD Simulation for Scenario '" + scnr.getName() + "' Completed.");
    }

    @Override
    public void onReplicationStarted(Scenario scnr, int replicationIndex, Model replicationModel) {
        // Each replication model gets a fresh token listener, kept in a field so that completion
        // removes the same one.
        currentReplicationInExperiment = replicationIndex;
        m_transmitter.send("INFOM Replication " + replicationIndex + " Started.");
        experimentTokenEventListener = new TokenEventListener(this);
        replicationModel.getTokenEventManager().addTokenEventListener(experimentTokenEventListener);
    }

    @Override
    public void onReplicationCompleted(Scenario scnr, int replicationIndex, Model replicationModel) {
        // -1 marks that no replication is running, which haltCurrentExecutiveInExperimentManager
        // checks.
        currentReplicationInExperiment = -1;
        m_transmitter.send("INFOM Replication " + replicationIndex + " Completed.");
        replicationModel.getTokenEventManager().removeTokenEventListener(experimentTokenEventListener);
    }

    /**
     * Manual run: loads the model, runs an experiment for a named scenario, then serializes the
     * model that InitialExecutive loaded and sends its path to a MockTransmitter.
     */
    public static void main(String[] args) {
        LSimRunner r = new LSimRunner("C:\\Temp\\FinanceManagementSimple.bpmn", 5, 0, 0, 0);
        r.m_transmitter = new MockTransmitter();
        
        r.InitialExecutive("");
        r.Run2("Scenario1");
        String reportFilePath = r.SerializeResult();
		r.m_transmitter.send("LFILE" + reportFilePath);
    }
}
