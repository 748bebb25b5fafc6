/*
 * Event with no fields; only its type carries meaning.
 */
package vn.briveren.ott.pubsub.event;

public class CalleeRejectedEvent {
    public CalleeRejectedEvent() {
    }
}
