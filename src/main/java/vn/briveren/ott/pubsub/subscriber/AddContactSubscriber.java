/*
 * One public method accepts an event and does nothing with it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.AddContactEvent;

public class AddContactSubscriber {

    public void onAddContact(AddContactEvent addContactEvent) {
    }
}
