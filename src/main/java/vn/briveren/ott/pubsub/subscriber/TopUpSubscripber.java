/*
 * One public method takes the top-up event and does nothing.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.TopUpEvent;

public class TopUpSubscripber {

    public void handleTopUp(TopUpEvent topUpEvent) {
    }
}
