/*
 * Two public methods, one per event type, both with empty bodies that ignore their argument.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.BlockContactEvent;
import vn.briveren.ott.pubsub.event.UnBlockContactEvent;

public class BlockOrUnBlockContactSubscriber {

    public void onBlockContact(BlockContactEvent blockContactEvent) {}

    public void onUnBlockContact(UnBlockContactEvent unBlockContactEvent) {
    }
}
