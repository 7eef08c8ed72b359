/*
 * Turns single-letter commands into control actions on an LSimRunner while driving one simulation
 * to its end. Run builds the runner from command-line style arguments, loads the model and runs
 * it. It then waits in a polling loop until the runner's status is FINISH or STOP. onReceive
 * changes that status and sets the volatile resume and step flags that the loop reads. Run2
 * instead runs a whole experiment in one call, and there only the quit command acts. Results go
 * out through the shared Transmitter as messages that begin with a five-character code, ending
 * with the report file path.
 */
package galnetia.bpsim.lsim;

import com.lanner.lsim.simulation.exceptions.SimulationException;

import java.util.logging.Level;
import java.util.logging.Logger;

import galnetia.bpsim.common.Receiver;
import galnetia.bpsim.common.Transmitter;

//Receives control commands and drives the simulation runner
public class EAController implements Receiver {

    /**
     * Selects how onReceive treats commands; in EXPERIMENT mode pause, resume and step only send a
     * warning.
     */
    public enum SimulationType {
        EXECUTIVE,
        EXPERIMENT
    }

    /**
     * Sink for every message the controller sends; Run or Run2 sets it, so it must be set before
     * onReceive handles a command.
     */
    public Transmitter m_transmitter;
    
	/**
	 * Created anew by each Run or Run2 call; onReceive dereferences it, so a run must have started
	 * before commands arrive.
	 */
	LSimRunner m_runner = null;
	public EAController() {
		
	}
	
	@Override
	public void finalize() throws Throwable {
    }

	//Receive msg/cmd
	@Override
    public void onReceive(String msg) {
		// Commands are p to pause, q to quit, r to resume and s to step once; any other text is
		// ignored, and msg must not be null.
		if (msg.equals("p")) {
            if (simulationType == SimulationType.EXECUTIVE) {
                // Cleared so that an earlier r command does not make the Run loop resume at once.
                resume = false;
                // The status is set before stopping, so LSimRunner.onStop reports a pause and the
                // Run loop keeps waiting instead of ending.
                m_runner.status = LSimRunner.ExecutiveStatus.PAUSE;
                m_runner.executive.stop();
                m_transmitter.send("PAUSE Simulation Paused.");
            } else {
                m_transmitter.send("WARNI Can not pause/resume in Customized Simulation Mode.");
            }            
        } else if (msg.equals("q")) {
            if (simulationType == SimulationType.EXECUTIVE) {
                // STOP both ends the Run loop and makes onStop report a stop, so it is set before
                // halting.
                m_runner.status = LSimRunner.ExecutiveStatus.STOP;
                m_runner.executive.halt();
                m_transmitter.send("STOP0 Simulation Stopped.");
            } else {
                // Halts the replication that is currently running, then stops the experiment
                // manager itself.
                m_runner.haltCurrentExecutiveInExperimentManager();
                m_runner.experimentManager.stop();
                m_transmitter.send("STOP0 Simulation Stopped.");
            }
        } else if (msg.equals("r")) {
            if (simulationType == SimulationType.EXECUTIVE) {
                m_transmitter.send("RESUM Simulation Resumed.");
                // Only a flag: the Run loop performs the actual resume.
                resume = true;                
            } else {
                m_transmitter.send("WARNI Can not pause/resume in Customized Simulation Mode.");
            }            
        } else if (msg.equals("s")) {
            if (simulationType == SimulationType.EXECUTIVE) {
                // Consumed by the Run loop, which steps once and clears it.
                step = true;
                m_transmitter.send("STEP0 Simulation Moved 1 Step.");
            } else {
                m_transmitter.send("WARNI Can not step in Customized Simulation Mode.");
            }            
        }
    }
	
    // Set from onReceive, polled by the Run loop
    volatile boolean resume = false;
    /**
     * Both flags are volatile, so the polling loop sees writes made by whichever thread calls
     * onReceive.
     */
    volatile boolean step = false;
    private SimulationType simulationType = SimulationType.EXECUTIVE;
    
    //Execute the controller with args
	//args[1] = bpmn file name
    public void Run(Transmitter t, String[] args) {
        simulationType = SimulationType.EXECUTIVE;
        
        m_transmitter = t;
        // args[2] to args[5] are the day, hour, minute and second counts of the run length, and
        // each must parse as an int; args[0] is not read here.
        m_runner = new LSimRunner(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]));
        m_runner.SetTransmeter(m_transmitter);

        boolean bInitializeGood = false;
        
        // An optional args[6] names the scenario to load; any length other than 6 or 7 leaves
        // bInitializeGood false and ends with the error below.
        if (args.length == 6) {
            bInitializeGood = m_runner.InitialExecutive("");
        }
        else if (args.length == 7) {
            bInitializeGood = m_runner.InitialExecutive(args[6]);
        }
        
        if(!bInitializeGood) {
            m_transmitter.send("ERROR Initialize Model Failed.");
            return;
        }
        
        // A run that ends without a p or q command leaves the status at FINISH, so the loop below
        // is skipped.
        m_runner.Run();
        
        // Spins while the run is paused, acting on the flags; a resume sets FINISH, and a q
        // command sets STOP, which both end it.
        while (m_runner.status != LSimRunner.ExecutiveStatus.FINISH && m_runner.status != LSimRunner.ExecutiveStatus.STOP) {
            if (resume) {
                // Set before resuming so that onStop reports finishing and the loop exits once
                // resume returns, unless another pause sets PAUSE again.
                m_runner.status = LSimRunner.ExecutiveStatus.FINISH;

                try {
                    m_runner.executive.resume();
                } catch (SimulationException ex) {
                    m_transmitter.send("ERROR Simulation Resume Failed.");
                    Logger.getLogger(EAController.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if (step) {
                try {
                    m_runner.executive.step();
                } catch (SimulationException ex) {
                    m_transmitter.send("ERROR Simulation Step Failed.");
                    Logger.getLogger(EAController.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Cleared after every attempt, even a failed one, so one s command moves at most
                // one step.
                step = false;
            }
        }
        
        // The report is serialized whether the run finished or was stopped; the LFILE message
        // carries its path.
        String reportFilePath = m_runner.SerializeResult();
		m_transmitter.send("LFILE" + reportFilePath);
	}
	
//args[1] = bpmn file name
    //In experiment/what-if mode
    public void Run2(Transmitter t, String[] args) {
        simulationType = SimulationType.EXPERIMENT;
        
        m_transmitter = t;
        m_runner = new LSimRunner(args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]));
        m_runner.SetTransmeter(m_transmitter);
        
        String reportFilePath = "";
        
        // Uses the same argument layout as Run; with any other length no experiment runs and BFILE
        // is sent with an empty path.
        if (args.length == 6) {
            reportFilePath = m_runner.Run2("");
        }
        else if (args.length == 7) {
            reportFilePath = m_runner.Run2(args[6]);
        }
        
        m_transmitter.send("BFILE" + reportFilePath);
	}
}
