package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.WorkspaceInfoEvent;

/**
 * The handler body is empty, so this event causes no work here.
 */
public class WorkspaceInfoSubscriber {

	public void onHandleWorkspaceInfo(WorkspaceInfoEvent event) {
	}
}
