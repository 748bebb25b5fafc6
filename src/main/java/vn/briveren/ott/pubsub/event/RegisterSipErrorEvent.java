/*
 * Has no fields; the event type by itself is what a receiver gets.
 */
package vn.briveren.ott.pubsub.event;

public class RegisterSipErrorEvent {

	public RegisterSipErrorEvent() {
	}
}
