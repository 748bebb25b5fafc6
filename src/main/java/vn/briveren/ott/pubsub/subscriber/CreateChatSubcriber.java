/*
 * Two empty public methods: onAddContact takes a CreateChatEvent rather than a contact event, and
 * onCreatePeerChat takes CreatePeerChatEvent.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.CreateChatEvent;
import vn.briveren.ott.pubsub.event.CreatePeerChatEvent;

public class CreateChatSubcriber {

    public void onAddContact(CreateChatEvent createChatEvent) {
    }

    public void onCreatePeerChat(CreatePeerChatEvent createPeerChatEvent) {
    }
}
