package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Chat;

public class UpdateChatViewEvent {

	private String id;
	private Chat chat;

	/**
	 * id names the chat to refresh; a null chat means the chat was removed.
	 */
	public UpdateChatViewEvent(String id, Chat chat) {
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
