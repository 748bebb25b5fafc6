/*
 * Carries one string id, which is null if null was passed.
 */
package vn.briveren.ott.pubsub.event;

public class RemoveContactEvent {

	private String id = null;

	public RemoveContactEvent(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
