/*
 * Carries one flag, noMore, which stays false unless the second constructor is given true.
 */
package vn.briveren.ott.pubsub.event;

public class LoadMoreEvent {
    private boolean noMore = false;

    public LoadMoreEvent() {
    }

    public LoadMoreEvent(boolean noMore) {
        this.noMore = noMore;
    }

    public boolean getNoMore() {
        return noMore;
    }
}
