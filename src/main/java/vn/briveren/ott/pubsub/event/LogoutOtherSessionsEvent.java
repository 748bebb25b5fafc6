/*
 * Holds no fields, so only its type carries meaning to a receiver.
 */
package vn.briveren.ott.pubsub.event;

public class LogoutOtherSessionsEvent {

	public LogoutOtherSessionsEvent() {
	}
}
