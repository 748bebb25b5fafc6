/*
 * Carries a list of ChatStatus entries, each pairing a chat id with an online flag.
 */
package vn.briveren.ott.pubsub.event;

import java.util.ArrayList;

public class UpdateChatStatusEvent {

    /**
     * Static nesting lets entries be built without an outer event instance, and each entry is
     * immutable once constructed.
     */
    public static class ChatStatus {

        private String chatId = "";
        private boolean isOnline = false;

        public ChatStatus(String chatId, boolean isOnline) {
            this.chatId = chatId;
            this.isOnline = isOnline;
        }

        public String getChatId() {
            return chatId;
        }

        public boolean isOnline() {
            return isOnline;
        }
    }

    private ArrayList<ChatStatus> arrayList = new ArrayList<>();

    public UpdateChatStatusEvent(ArrayList<ChatStatus> arrayList) {
        this.arrayList = arrayList;
    }

    public ArrayList<ChatStatus> getArrayList() {
        return arrayList;
    }
}
