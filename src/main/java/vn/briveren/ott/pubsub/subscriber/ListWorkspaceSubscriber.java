/*
 * One public method takes the workspace list event and has an empty body.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ListWorkspaceEvent;

public class ListWorkspaceSubscriber {

    public void onHandleWorkspaceList(ListWorkspaceEvent listWorkspaceEvent) {
    }
}
