/*
 * Carries a string-keyed map of Contact objects; the field has no empty default, so it holds
 * exactly what the constructor got.
 */
package vn.briveren.ott.pubsub.event;

import java.util.Map;

import vn.briveren.ott.model.Contact;

public class UpdateBlockListViewEvent {

	private Map<String, Contact> map = null;

	public UpdateBlockListViewEvent(Map<String, Contact> map) {
		this.map = map;
	}

	public Map<String, Contact> getMap() {
		return map;
	}

}
