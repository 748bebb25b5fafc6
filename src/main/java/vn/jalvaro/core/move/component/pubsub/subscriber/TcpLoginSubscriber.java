/*
 * Receiver for login, login-error and re-login events that PubSubStore holds; the constructor and
 * every handler have empty bodies, so any behaviour comes from a subclass overriding them.
 */
package vn.jalvaro.core.move.component.pubsub.subscriber;

import vn.jalvaro.core.move.component.pubsub.event.LoginErrorEvent;
import vn.jalvaro.core.move.component.pubsub.event.LoginEvent;
import vn.jalvaro.core.move.component.pubsub.event.ReLoginEvent;

public class TcpLoginSubscriber {
	
	public TcpLoginSubscriber() {
		
	}
	
	public void handleLogin(LoginEvent loginEvent) {
		
	}
	
	public void handleLoginError(LoginErrorEvent loginErrorEvent) {

	}
	
	public void handleReLogin(ReLoginEvent reLoginEvent) {

	}
}
