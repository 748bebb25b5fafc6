/*
 * Carries one boolean, privateChat, fixed at construction with no way to change it later.
 */
package vn.briveren.ott.pubsub.event;

public class PrivateChatEvent {

    private boolean privateChat;

    public PrivateChatEvent(boolean privateChat) {
        this.privateChat = privateChat;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }
}
