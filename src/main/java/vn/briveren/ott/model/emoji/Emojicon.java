package vn.briveren.ott.model.emoji;

/**
 * One emoji picked in the chat emoji panel; ChatActivity inserts its text into the message box.
 */
public class Emojicon {
    private String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
