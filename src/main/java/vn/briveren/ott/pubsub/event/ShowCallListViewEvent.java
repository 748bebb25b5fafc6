/*
 * Carries a string-keyed map of Call objects; the given map replaces the empty default, so a null
 * argument is kept as null.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.Call;

public class ShowCallListViewEvent {
	private Map<String, Call> map = new HashMap<>();

	public ShowCallListViewEvent(Map<String, Call> map) {
		this.map = map;
	}

	public Map<String, Call> getMap() {
		return map;
	}
}
