/*
 * Carries one Call object, set once by the constructor and then only read.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Call;

public class ReceiveCallListViewEvent {

	private Call call = null;

	public ReceiveCallListViewEvent(Call call) {
		this.call = call;
	}

	public Call getCall() {
		return call;
	}
}
