/*
 * Has no fields, so the event's type is its only content.
 */
package vn.briveren.ott.pubsub.event;

public class UpdateInfoGroupEvent {

	public UpdateInfoGroupEvent() {
	}
}
