/*
 * Two empty public methods: onCurrentSubscription takes GetAccountUpdateEvent and onPromotion
 * takes PromotionEvent; neither reads its argument.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.GetAccountUpdateEvent;
import vn.briveren.ott.pubsub.event.PromotionEvent;

public class CurrentSubscriptionUpdateSubscriber {
    public void onCurrentSubscription(GetAccountUpdateEvent getAccountUpdateEvent) {
    }

    public void onPromotion(PromotionEvent promotionEvent) {
    }
}
