/*
 * Pairs a uid string with a long activeTime value; both are set once in the constructor.
 */
package vn.briveren.ott.pubsub.event;

public class UpdateActiveTimeEvent {

	private String uid;
	private long activeTime;

	public UpdateActiveTimeEvent(String uid, long activeTime) {
		this.uid = uid;
		this.activeTime = activeTime;
	}

	public long getActiveTime() {
		return activeTime;
	}

	public String getUid() {
		return uid;
	}
}
