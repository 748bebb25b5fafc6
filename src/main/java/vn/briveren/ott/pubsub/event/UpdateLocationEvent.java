/*
 * Contains no state; a receiver responds to its type alone.
 */
package vn.briveren.ott.pubsub.event;

public class UpdateLocationEvent {

	public UpdateLocationEvent() {
	}
}
