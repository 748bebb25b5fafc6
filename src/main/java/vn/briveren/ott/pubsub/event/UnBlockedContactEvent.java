/*
 * Carries a single string id, set once and read back.
 */
package vn.briveren.ott.pubsub.event;

public class UnBlockedContactEvent {

	private String id = null;

	public UnBlockedContactEvent(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
