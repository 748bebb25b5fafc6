/*
 * Carries a connection state code and updates the connection manager's error flag as soon as it is
 * constructed.
 */
package vn.jalvaro.core.move.component.pubsub.event;

import vn.jalvaro.core.move.component.connection.InternetConnectionManager;

public class InternetConnectionStateEvent {
	public static final int NO_INTERNET = 1;
	public static final int CONNECTED = 0;
	
	public int state = 0;
	public InternetConnectionStateEvent(int _state){
		state = _state;
		
		// Only NO_INTERNET sets the flag; any other code, CONNECTED included, clears it.
		InternetConnectionManager.getInstance().setInternetError(state == NO_INTERNET);
	}
}
