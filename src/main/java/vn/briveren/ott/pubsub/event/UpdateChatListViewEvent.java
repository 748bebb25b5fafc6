/*
 * Carries a string-keyed map of Chat objects, stored by reference in place of the empty default.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.Chat;

public class UpdateChatListViewEvent {

	private Map<String, Chat> map = new HashMap<>();

	public UpdateChatListViewEvent(Map<String, Chat> map) {
		this.map = map;
	}

	public Map<String, Chat> getMap() {
		return map;
	}
}
