// Stand-in for Lanner's L-SIM simulation engine (com.lanner.lsim), which no registry serves: only what galnetia bpsim calls.
package com.lanner.lsim.simulation.core;

import com.lanner.lsim.simulation.calendar.CodeTimeSpanExpression;
import com.lanner.lsim.simulation.exceptions.SimulationException;

import java.util.Comparator;
import java.util.PriorityQueue;

// Moves the model's tokens: a clock in seconds and events in time order, ties in the order they were made
public class Executive {
    private record Event(double time, long order, Runnable action) {
    }

    private final Model m_model;
    private final ExecutiveEventManager m_executiveEventManager = new ExecutiveEventManager();
    private final PriorityQueue<Event> m_events = new PriorityQueue<>(Comparator.comparingDouble(Event::time).thenComparingLong(Event::order));
    private long m_eventCount = 0;
    private double m_end = 0;
    private volatile boolean m_stop = false;
    private volatile boolean m_halt = false;

    public Executive(Model model) {
        m_model = model;
        model.m_executive = this;
    }

    public ExecutiveEventManager getExecutiveEventManager() {
        return m_executiveEventManager;
    }

    public void run(CodeTimeSpanExpression span) throws SimulationException {
        m_end = span.m_span.m_seconds;
        m_executiveEventManager.m_listeners.forEach(l -> l.onInitialized(m_model));
        m_executiveEventManager.m_listeners.forEach(l -> l.onStart(m_model));
        for (Symbol symbol : m_model.m_symbols.values()) {
            if (symbol.m_start) {
                schedule(0, () -> make(symbol, 1));
            }
        }
        go();
    }

    public void resume() throws SimulationException {
        m_stop = false;
        go();
    }

    public void step() throws SimulationException {
        if (!m_halt) {
            next();
        }
    }

    // Run or resume returns after the event in hand
    public void stop() {
        m_stop = true;
    }

    // Ends the run for good
    public void halt() {
        m_halt = true;
    }

    private void go() {
        while (!m_stop && !m_halt && next()) {
        }
        m_executiveEventManager.m_listeners.forEach(l -> l.onStop(m_model));
    }

    // Takes the next event within the span, if there is one
    private boolean next() {
        Event event = m_events.peek();
        if (event == null || event.time() > m_end) {
            return false;
        }
        m_events.poll();
        if (event.time() != m_model.m_clock) {
            m_model.m_clock = event.time();
            m_executiveEventManager.m_listeners.forEach(l -> l.onTimeChanged(m_model));
        }
        event.action().run();
        return true;
    }

    private void schedule(double time, Runnable action) {
        m_events.add(new Event(time, m_eventCount++, action));
    }

    // A start event makes its next token, until TriggerCount are made (no timer: one token)
    private void make(Symbol start, int made) {
        Token token = new Token(++m_model.m_tokenCount);
        m_model.getTokenEventManager().m_listeners.forEach(l -> l.onTokenEnter(token));
        enter(token, null, start);
        if (start.m_interTriggerTimer >= 0 && (start.m_triggerCount < 0 || made < start.m_triggerCount)) {
            schedule(m_model.m_clock + start.m_interTriggerTimer, () -> make(start, made + 1));
        }
    }

    // After its ProcessingTime the token moves along the first outgoing flow, or leaves where there is none
    private void enter(Token token, Symbol previous, Symbol symbol) {
        symbol.m_entered++;
        symbol.m_properties.forEach(token::set);
        m_model.getTokenEventManager().m_listeners.forEach(l -> l.onTokenLocationChanged(token, previous, symbol));
        schedule(m_model.m_clock + symbol.m_processingTime, () -> {
            symbol.m_left++;
            if (symbol.m_outgoing.isEmpty()) {
                m_model.getTokenEventManager().m_listeners.forEach(l -> l.onTokenLeave(token));
            } else {
                enter(token, symbol, symbol.m_outgoing.get(0));
            }
        });
    }
}
