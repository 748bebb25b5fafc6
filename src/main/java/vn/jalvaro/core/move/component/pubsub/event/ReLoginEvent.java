package vn.jalvaro.core.move.component.pubsub.event;

/**
 * Posted when a reconnect succeeds, so the session logs in again.
 */
public class ReLoginEvent {

	private boolean connected;

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
