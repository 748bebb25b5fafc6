/*
 * Holds one empty handler for mute state events, which ignores its event.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.UpdateMuteStateEvent;

public class UpdateMuteStateSubscriber {

	public void handleMuteState(UpdateMuteStateEvent event) {
	}
}
