/*
 * Pairs two empty public methods for the BlockedContactEvent and UnBlockedContactEvent types;
 * neither touches its argument.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.BlockedContactEvent;
import vn.briveren.ott.pubsub.event.UnBlockedContactEvent;

public class BlockOrUnBlockedContactSubscriber {
    public void onBlockedContact(BlockedContactEvent blockedContactEvent) {
    }

    public void onUnBlockedContact(UnBlockedContactEvent unBlockedContactEvent) {
    }
}
