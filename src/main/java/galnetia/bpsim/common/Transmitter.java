/*
 * Outbound channel contract for sending text messages and signalling that sending is finished.
 */
package galnetia.bpsim.common;

public interface Transmitter {
    public void send(String msg);
    public void finished();
}
