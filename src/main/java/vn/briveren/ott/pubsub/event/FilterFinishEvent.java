/*
 * Event carrying a ChatList and a Chat.Type in public, mutable fields, both assigned by the
 * constructor.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.ChatList;

public class FilterFinishEvent {
    public ChatList chatlist = null;
    public Chat.Type type;

    public FilterFinishEvent(ChatList chatList, Chat.Type type) {
        this.chatlist = chatList;
        this.type = type;
    }
}
