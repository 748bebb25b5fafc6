/*
 * Event wrapping a CommAccount.GetAccount.Reply protobuf message, set at construction and exposed
 * only through a getter.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommAccount;

public class GetAccountEvent {

    private CommAccount.GetAccount.Reply reply;

    public GetAccountEvent(CommAccount.GetAccount.Reply reply) {
        this.reply = reply;
    }

    public CommAccount.GetAccount.Reply getReply() {
        return reply;
    }

}
