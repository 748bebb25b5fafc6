package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommProfile;

public class ListWorkspaceEvent {

    /**
     * Package access lets other classes in this package replace reply without going through setReply.
     */
    CommProfile.ListWorkSpace.Reply reply;

    public ListWorkspaceEvent(CommProfile.ListWorkSpace.Reply reply) {
        this.reply = reply;
    }

    public CommProfile.ListWorkSpace.Reply getReply() {
        return reply;
    }

    public void setReply(CommProfile.ListWorkSpace.Reply reply) {
        this.reply = reply;
    }
}
