/*
 * Event with no data; its class alone is the signal.
 */
package vn.briveren.ott.pubsub.event;

public class AddMemberSuccessEvent {

    public AddMemberSuccessEvent() {
    }
}
