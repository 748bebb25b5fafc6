/*
 * Event wrapping a CommMynumber.RandNumberStore.Reply protobuf message, set once by the
 * constructor and exposed only through a getter.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommMynumber;

public class LeaseRandomNumberEvent {

    private CommMynumber.RandNumberStore.Reply reply;

    public LeaseRandomNumberEvent(CommMynumber.RandNumberStore.Reply reply) {
        this.reply = reply;
    }

    public CommMynumber.RandNumberStore.Reply getReply() {
        return reply;
    }

}
