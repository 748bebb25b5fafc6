/*
 * A single public method accepts the event and does nothing with it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.GetContactEvent;

public class GetContactSubscriber {
    public void onGetContact(GetContactEvent getContactEvent) {
    }
}
