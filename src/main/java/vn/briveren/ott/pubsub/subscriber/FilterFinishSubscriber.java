/*
 * A single public onEvent method accepts the event and returns immediately.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.FilterFinishEvent;

public class FilterFinishSubscriber {

    public void onEvent(FilterFinishEvent filterFinishEvent) {
    }
}
