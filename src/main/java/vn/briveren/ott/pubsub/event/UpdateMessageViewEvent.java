package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.messsage.Message;

public class UpdateMessageViewEvent {

	private String id;
	private Message message;

	/**
	 * id names the message row to refresh; a null message means the row is removed (for example
	 * the pending local copy once the server copy arrives).
	 */
	public UpdateMessageViewEvent(String id, Message message) {
		this.id = id;
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public Message getMessage() {
		return message;
	}
}
