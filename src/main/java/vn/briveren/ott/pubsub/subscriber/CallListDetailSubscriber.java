/*
 * One public method takes an event and returns without any effect.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.CallListDetailEvent;

public class CallListDetailSubscriber {

    public void onCallListDetail(CallListDetailEvent event) {
    }
}
