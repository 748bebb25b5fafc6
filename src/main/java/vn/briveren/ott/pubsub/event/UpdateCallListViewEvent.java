/*
 * Carries a string-keyed map of Call objects with two flags, addNew and noMore, all three set
 * together by the one constructor and read through getMap, getAddNew and isNoMore.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.Call;

public class UpdateCallListViewEvent {

	private Map<String, Call> map = new HashMap<>();
	private boolean addNew = false;
	private boolean noMore = false;

	public UpdateCallListViewEvent(Map<String, Call> map, boolean addNew, boolean noMore) {
		this.map = map;
		this.addNew = addNew;
		this.noMore = noMore;
	}

	public boolean isNoMore() {
		return noMore;
	}

	public boolean getAddNew() {
		return addNew;
	}

	public Map<String, Call> getMap() {
		return map;
	}
}
