/*
 * Carries one success flag, fixed at construction and exposed through isSuccess.
 */
package vn.briveren.ott.pubsub.event;

public class RemoveTempPhoneChatEvent {

	private boolean success = false;

	public RemoveTempPhoneChatEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
