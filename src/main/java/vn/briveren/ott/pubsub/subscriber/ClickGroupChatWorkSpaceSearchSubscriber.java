/*
 * A single public onEvent method takes this click event and has an empty body.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ClickGroupChatWorkSpaceSearchEvent;

public class ClickGroupChatWorkSpaceSearchSubscriber {
    public void onEvent(ClickGroupChatWorkSpaceSearchEvent clickGroupChatWorkSpaceSearchEvent) {
    }
}
