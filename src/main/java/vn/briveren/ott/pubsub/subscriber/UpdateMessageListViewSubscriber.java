/*
 * Holds one empty handler for message-list view update events, which ignores its event.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;

public class UpdateMessageListViewSubscriber {

	public void onUpdateMessageListView(UpdateMessageListViewEvent event) {
	}
}
