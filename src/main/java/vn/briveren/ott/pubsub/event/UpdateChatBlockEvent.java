package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Chat;

public class UpdateChatBlockEvent {

	private String id;
	private Chat chat;

	/**
	 * Posted when the block state of the chat with this id changed; chat carries the new state.
	 */
	public UpdateChatBlockEvent(String id, Chat chat) {
		this.id = id;
		this.chat = chat;
	}

	public String getId() {
		return id;
	}

	public Chat getChat() {
		return chat;
	}
}
