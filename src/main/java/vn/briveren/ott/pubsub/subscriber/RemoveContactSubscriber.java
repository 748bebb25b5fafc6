/*
 * One public method accepts the removal event and performs no work.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.RemoveContactEvent;

public class RemoveContactSubscriber {

    public void onRemoveContact(RemoveContactEvent removeContactEvent) {

    }
}
