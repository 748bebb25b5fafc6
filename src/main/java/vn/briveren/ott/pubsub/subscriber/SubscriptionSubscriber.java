/*
 * A single public method accepts the event and performs no action.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.SubscriptionEvent;

public class SubscriptionSubscriber {
    public void handleSubsciption(SubscriptionEvent subscriptionEvent) {
    }
}
