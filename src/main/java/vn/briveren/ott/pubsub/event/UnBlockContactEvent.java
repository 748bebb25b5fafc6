/*
 * Carries one Contact object, kept by reference and returned as is.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Contact;

public class UnBlockContactEvent {

	private Contact contact = null;

	public UnBlockContactEvent(Contact contact) {
		this.contact = contact;
	}

	public Contact getContact() {
		return contact;
	}
}
