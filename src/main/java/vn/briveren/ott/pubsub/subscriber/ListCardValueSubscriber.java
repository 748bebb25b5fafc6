/*
 * One public method accepts the event and does nothing with it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ListCardValueEvent;

public class ListCardValueSubscriber {

    public void onHandlerListCardValue(ListCardValueEvent listCardValueEvent) {
    }
}
