/*
 * A single public method accepts the event and performs no action.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.MyNumberEvent;

public class MyNumberSubscriber {
    public void onMyNumber(MyNumberEvent myNumberEvent) {
    }
}
