/*
 * Event built either from an int type or from a Chat; whichever field the chosen constructor does
 * not set stays at its default, 0 or null.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Chat;

public class CreatePeerChatEvent {
    private int type;
    private Chat chat;


    public CreatePeerChatEvent(int type) {
        this.type = type;
    }

    public CreatePeerChatEvent(Chat chat) {
        this.chat = chat;
    }

    public int getType() {
        return type;
    }

    public Chat getChat() {
        return chat;
    }
}
