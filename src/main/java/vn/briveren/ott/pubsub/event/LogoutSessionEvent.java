/*
 * Has no state at all; the class type alone is the message.
 */
package vn.briveren.ott.pubsub.event;

public class LogoutSessionEvent {

	public LogoutSessionEvent() {
	}
}
