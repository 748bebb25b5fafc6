/*
 * One public method accepts the event and returns without any effect.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.LoadMoreEvent;

public class LoadMoreSubscriber {

    public void onLoadMore(LoadMoreEvent loadMoreEvent) {
    }
}
