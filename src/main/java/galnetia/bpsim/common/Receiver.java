/*
 * Callback contract for handing one incoming text message or command to a handler.
 */
package galnetia.bpsim.common;

public interface Receiver {
    public void onReceive(String msg);
}
