/*
 * handleReconnect takes a LostConnectionEvent and, with an empty body, does nothing.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.LostConnectionEvent;

public class LostConnectionSubscriber {

    public void handleReconnect(LostConnectionEvent lostConnectionEvent) {
    }
}
