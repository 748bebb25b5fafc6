package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommAccount;

/**
 * The reply is kept by reference, and setReply replaces it, so readers see the last one set.
 */
public class ListCardValueEvent {

    private CommAccount.ListCardValue.Reply reply;

    public ListCardValueEvent(CommAccount.ListCardValue.Reply reply) {
        this.reply = reply;
    }

    public CommAccount.ListCardValue.Reply getReply() {
        return reply;
    }

    public void setReply(CommAccount.ListCardValue.Reply reply) {
        this.reply = reply;
    }
}
