/*
 * Holds a Chat and the Contact typing in it, stored as passed without checks and handed back
 * unchanged by the two getters.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;

public class TypingEvent {

	private Chat chat;
	private Contact contact;

	/**
	 * contact is typing in chat.
	 */
	public TypingEvent(Chat chat, Contact contact) {
		this.chat = chat;
		this.contact = contact;
	}

	public Chat getChat() {
		return chat;
	}

	public Contact getContact() {
		return contact;
	}
}
