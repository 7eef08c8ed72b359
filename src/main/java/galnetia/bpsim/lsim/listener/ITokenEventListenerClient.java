/*
 * Receives token moves from one symbol to another, relayed unchanged by TokenEventListener.
 */
package galnetia.bpsim.lsim.listener;

import com.lanner.lsim.simulation.core.Symbol;
import com.lanner.lsim.simulation.core.Token;

public interface ITokenEventListenerClient{
	public void onTokenLocationChanged(Token t, Symbol prev, Symbol cur);
}
