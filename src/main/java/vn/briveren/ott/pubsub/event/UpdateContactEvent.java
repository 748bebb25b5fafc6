package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Contact;

public class UpdateContactEvent {

	private String id;
	private Contact contact;

	/**
	 * Pairs the contact id with the stored contact after an add or an update.
	 */
	public UpdateContactEvent(String id, Contact contact) {
		this.id = id;
		this.contact = contact;
	}

	public String getId() {
		return id;
	}

	public Contact getContact() {
		return contact;
	}
}
