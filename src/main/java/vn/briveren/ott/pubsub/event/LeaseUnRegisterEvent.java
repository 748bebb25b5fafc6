package vn.briveren.ott.pubsub.event;

/**
 * Result of giving a leased number back; status is the server's text, possibly empty.
 */
public class LeaseUnRegisterEvent {

	private boolean success = false;
	private String status;

	public LeaseUnRegisterEvent(boolean success, String status) {
		this.success = success;
		this.status = status;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getStatus() {
		return status;
	}
}
