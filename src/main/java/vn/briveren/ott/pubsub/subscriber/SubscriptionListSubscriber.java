/*
 * One public method receives the list event and returns without reading it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.SubscriptionListEvent;

public class SubscriptionListSubscriber {
    public void onSubscriptionList(SubscriptionListEvent subscriptionListEvent) {
    }
}
