/*
 * Declares receiver methods for nine kinds of chat-view events, such as block changes, active-time
 * updates, member list changes, group info changes, leaving a group and adding or removing
 * members. Each takes one event object and returns nothing, and every body is empty, so a call
 * returns without reading its event. The methods share no state and need no call order.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.AddMemberSuccessEvent;
import vn.briveren.ott.pubsub.event.UpdateActiveTimeEvent;
import vn.briveren.ott.pubsub.event.UpdateAddMemberViewEvent;
import vn.briveren.ott.pubsub.event.UpdateChatBlockEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateInfoGroupEvent;
import vn.briveren.ott.pubsub.event.UpdateLeaveGroupViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMemberListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateRemoveMemberEvent;

public class UpdateChatViewSubscriber {

	public void handleUpdateChatBlock(UpdateChatBlockEvent event) {
	}

	public void handleUpdateActiveTime(UpdateActiveTimeEvent event) {
	}

	public void onUpdateListMember(UpdateMemberListViewEvent event) {
	}

	public void onUpdateChangeNameGroup(UpdateInfoGroupEvent event) {
	}

	public void onUpdateLeaveGroup(UpdateLeaveGroupViewEvent event) {
	}

	public void handleUpdateChatView(UpdateChatViewEvent event) {
	}

	public void onUpdateAddMember(UpdateAddMemberViewEvent event) {
	}

	public void onAddMemberSuccess(AddMemberSuccessEvent event) {
	}

	public void onUpdateRemoveMember(UpdateRemoveMemberEvent event) {
	}
}
