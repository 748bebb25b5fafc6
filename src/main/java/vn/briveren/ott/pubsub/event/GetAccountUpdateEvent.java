/*
 * Event wrapping a CommAccount.GetAccountUpdate.Reply protobuf message, set once by the
 * constructor and exposed only through a getter.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommAccount;

public class GetAccountUpdateEvent {

    private CommAccount.GetAccountUpdate.Reply reply;

    public GetAccountUpdateEvent(CommAccount.GetAccountUpdate.Reply reply) {
        this.reply = reply;
    }

    public CommAccount.GetAccountUpdate.Reply getReply() {
        return reply;
    }

}
