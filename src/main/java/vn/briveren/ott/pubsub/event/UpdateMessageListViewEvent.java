/*
 * Carries a string-keyed map of Message objects together with a clearOldData flag.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.messsage.Message;

public class UpdateMessageListViewEvent {

	private boolean clearOldData = false;
	private Map<String, Message> map = new HashMap<>();

	/**
	 * The one-argument form sets clearOldData to false, the same as the field default, so it
	 * matches calling the two-argument form with false.
	 */
	public UpdateMessageListViewEvent(Map<String, Message> map) {
		this.map = map;
		clearOldData = false;
	}

	public UpdateMessageListViewEvent(Map<String, Message> map, boolean clearOldData) {
		this.map = map;
		this.clearOldData = clearOldData;
	}

	public boolean getClearOldData() {
		return clearOldData;
	}

	public Map<String, Message> getMap() {
		return map;
	}

}
