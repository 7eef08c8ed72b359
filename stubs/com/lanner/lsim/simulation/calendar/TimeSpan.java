// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.calendar;

public class TimeSpan {
    public final double m_seconds;

    public TimeSpan(int days, int hours, int minutes, int seconds) {
        m_seconds = days * 86400.0 + hours * 3600.0 + minutes * 60.0 + seconds;
    }
}
