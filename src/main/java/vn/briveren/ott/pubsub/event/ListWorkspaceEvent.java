package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommProfile;

public class ListWorkspaceEvent {

    /**
     * Package access lets other classes in this package replace r without going through setR.
     */
    CommProfile.ListWorkSpace.Reply r;

    public ListWorkspaceEvent(CommProfile.ListWorkSpace.Reply r) {
        this.r = r;
    }

    public CommProfile.ListWorkSpace.Reply getR() {
        return r;
    }

    public void setR(CommProfile.ListWorkSpace.Reply r) {
        this.r = r;
    }
}
