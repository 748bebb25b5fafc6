package vn.jalvaro.core.move.component.pubsub.event;

/**
 * Posted when a TCP connection attempt ends: connected, or not with an error code.
 */
public class LoginEvent {

	private boolean connected;
	private int code;

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
