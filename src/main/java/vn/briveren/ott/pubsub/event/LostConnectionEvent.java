/*
 * Contains no data; a receiver reacts only to its type.
 */
package vn.briveren.ott.pubsub.event;

public class LostConnectionEvent {
	public LostConnectionEvent() {
	}
}
