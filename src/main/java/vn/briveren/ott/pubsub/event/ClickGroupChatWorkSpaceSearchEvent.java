/*
 * Event carrying a clicked Chat and its int position in public, mutable fields set by the
 * constructor.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Chat;

public class ClickGroupChatWorkSpaceSearchEvent {

    public Chat chat = null;
    public int position;

    public ClickGroupChatWorkSpaceSearchEvent(Chat chat, int position) {
        this.chat = chat;
        this.position = position;
    }
}
