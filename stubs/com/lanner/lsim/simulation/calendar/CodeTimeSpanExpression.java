// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.calendar;

public class CodeTimeSpanExpression {
    public final TimeSpan m_span;

    public CodeTimeSpanExpression(TimeSpan span) {
        m_span = span;
    }
}
