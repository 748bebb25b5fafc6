/*
 * Holds one empty handler for message view update events, which ignores its event.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;

public class UpdateMessageViewSubscriber {

	public void onUpdateMessageView(UpdateMessageViewEvent event) {
	}
}
