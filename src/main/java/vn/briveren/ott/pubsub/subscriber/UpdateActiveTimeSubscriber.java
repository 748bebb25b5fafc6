/*
 * One public method takes the active time event and returns at once.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.UpdateActiveTimeEvent;

public class UpdateActiveTimeSubscriber {

    public void handleUpdateActiveTime(UpdateActiveTimeEvent updateActiveTimeEvent) {
    }
}
