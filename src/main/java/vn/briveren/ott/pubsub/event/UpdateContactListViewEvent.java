/*
 * Carries a string-keyed map of Contact objects, keeping the caller's map rather than the initial
 * empty one.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.Contact;

public class UpdateContactListViewEvent {

	private Map<String, Contact> map = new HashMap<>();

	public UpdateContactListViewEvent(Map<String, Contact> map) {
		this.map = map;
	}

	public Map<String, Contact> getMap() {
		return map;
	}
}
