package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommAccount;

/**
 * The reply can be replaced through setReply after construction; null is never rejected.
 */
public class GetScTopupInfoEvent {
    private CommAccount.GetScTopupInfo.Reply reply;

    public GetScTopupInfoEvent(CommAccount.GetScTopupInfo.Reply reply) {
        this.reply = reply;
    }

    public CommAccount.GetScTopupInfo.Reply getReply() {
        return reply;
    }

    public void setReply(CommAccount.GetScTopupInfo.Reply reply) {
        this.reply = reply;
    }
}
