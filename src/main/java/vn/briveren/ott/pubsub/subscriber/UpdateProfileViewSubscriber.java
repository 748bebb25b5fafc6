/*
 * Holds one empty handler for profile view update events, which ignores its event.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.UpdateProfileViewEvent;

public class UpdateProfileViewSubscriber {

	public void handleUpdateProfileView(UpdateProfileViewEvent event) {
	}
}
