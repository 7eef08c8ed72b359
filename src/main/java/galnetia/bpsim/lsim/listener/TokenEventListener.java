/*
 * Passes only token location changes on to its client; token enter and leave events are accepted
 * from the engine and discarded.
 */
package galnetia.bpsim.lsim.listener;

import com.lanner.lsim.simulation.core.ITokenEventListener;
import com.lanner.lsim.simulation.core.Symbol;
import com.lanner.lsim.simulation.core.Token;

public class TokenEventListener implements ITokenEventListener{

	ITokenEventListenerClient client;
	public TokenEventListener(ITokenEventListenerClient client_){
		client = client_;
	}
	@Override
	public void onTokenEnter(Token t) {
	}

	@Override
	public void onTokenLeave(Token t) {
	}

	/**
	 * prev and cur are handed over as received, with no filtering of repeated or null symbols.
	 */
	@Override
	public void onTokenLocationChanged(Token t, Symbol prev, Symbol cur) {
		client.onTokenLocationChanged(t, prev, cur);
	}
}
