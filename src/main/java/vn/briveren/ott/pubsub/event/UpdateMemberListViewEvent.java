/*
 * Carries a MemberList; the no-argument constructor leaves a newly created MemberList, while the
 * other constructor stores the one given.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.MemberList;

public class UpdateMemberListViewEvent {

	private MemberList map = new MemberList();

	public UpdateMemberListViewEvent() {
	}

	public UpdateMemberListViewEvent(MemberList map) {
		this.map = map;
	}

	public MemberList getMap() {
		return map;
	}

}
