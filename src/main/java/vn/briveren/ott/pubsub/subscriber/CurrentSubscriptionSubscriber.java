/*
 * The single public method takes a GetAccountEvent and does nothing with it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.GetAccountEvent;

public class CurrentSubscriptionSubscriber {
    public void onCurrentSubscription(GetAccountEvent getAccountEvent) {
    }
}
