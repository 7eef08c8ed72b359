// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.experimentation;

public class ExperimentManagerException extends Exception {
    public ExperimentManagerException(String message) {
        super(message);
    }
}
