/*
 * One public method takes the private chat event and does nothing.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.PrivateChatEvent;

public class PrivateChatSubscriber {

    public void onUpdatePrivateChat(PrivateChatEvent privateChatEvent) {
    }
}
