/*
 * Declares eight empty handlers for list and view refresh events: chat deletion, active time,
 * contact and contact list updates, chat list and chat view updates, block list changes and chat
 * status. None reads its event or keeps state, so the order of calls does not matter.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.DeleteChatEvent;
import vn.briveren.ott.pubsub.event.UpdateActiveTimeEvent;
import vn.briveren.ott.pubsub.event.UpdateBlockListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateChatListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateChatStatusEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateContactEvent;
import vn.briveren.ott.pubsub.event.UpdateContactListViewEvent;

public class UpdateViewSubscriber {

	public void handleUpdateChatDeleteView(DeleteChatEvent event) {
	}

	/**
	 * UpdateChatViewSubscriber also declares handlers for UpdateActiveTimeEvent and
	 * UpdateChatViewEvent, so the same two event types have methods in both classes.
	 */
	public void handleUpdateActiveTime(UpdateActiveTimeEvent event) {
	}

	public void handleUpdateContactView(UpdateContactEvent event) {
	}

	public void handleUpdateChatListView(UpdateChatListViewEvent event) {
	}

	public void handleUpdateContactListView(
			UpdateContactListViewEvent updateEvent) {
	}

	public void handleUpdateChatView(UpdateChatViewEvent event) {
	}

	public void handleUpdateBlockListView(UpdateBlockListViewEvent event) {
	}

	public void handleUpdateChatStatus(UpdateChatStatusEvent event) {
	}
}
