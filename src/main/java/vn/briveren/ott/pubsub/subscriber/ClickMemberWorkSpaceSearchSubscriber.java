/*
 * Like its group chat counterpart, onEvent accepts its event and does nothing.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ClickMemberWorkSpaceSearchEvent;

public class ClickMemberWorkSpaceSearchSubscriber {
    public void onEvent(ClickMemberWorkSpaceSearchEvent clickMemberWorkSpaceSearchEvent) {
    }
}
