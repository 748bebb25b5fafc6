/*
 * Carries only an int type, set by the constructor without checks.
 */
package vn.briveren.ott.pubsub.event;

public class RegisterEvent {
	private int type;

	public RegisterEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
