/*
 * Holds nothing; only the arrival of this type matters to a receiver.
 */
package vn.briveren.ott.pubsub.event;

public class UpdateAddMemberViewEvent {

	public UpdateAddMemberViewEvent() {
	}
}
