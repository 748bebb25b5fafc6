/*
 * Pairs an int sticker id with a downloaded flag; both start from the constructor, and either can
 * be changed afterward through its setter on this same instance.
 */
package vn.briveren.ott.pubsub.event;

public class SetStateStickerEvent {
    private int stickerId;
    private boolean downloaded;

    public SetStateStickerEvent(int stickerId, boolean downloaded) {
        this.stickerId = stickerId;
        this.downloaded = downloaded;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
