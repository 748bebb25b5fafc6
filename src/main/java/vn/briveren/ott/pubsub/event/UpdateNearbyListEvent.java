/*
 * Carries either a string-keyed Contact map or a ContactList, depending on which constructor is
 * used.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;

public class UpdateNearbyListEvent {

	private ContactList contactList = null;
	private Map<String, Contact> map = new HashMap<>();

	public UpdateNearbyListEvent(Map<String, Contact> map) {
		this.map = map;
	}

	/**
	 * This form leaves map as a new empty HashMap, while the map form leaves contactList null.
	 */
	public UpdateNearbyListEvent(ContactList contactList) {
		this.contactList = contactList;
	}

	public Map<String, Contact> getMap() {
		return map;
	}

	public ContactList getContactList() {
		return contactList;
	}
}
