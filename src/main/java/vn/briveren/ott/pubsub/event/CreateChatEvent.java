/*
 * Event carrying one Chat, fixed at construction and exposed read-only.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Chat;

public class CreateChatEvent {
    private Chat chat;

    public CreateChatEvent(Chat chat) {
        this.chat = chat;
    }

    public Chat getChat() {
        return chat;
    }
}
