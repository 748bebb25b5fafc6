/*
 * Event wrapping a CommMynumber.GetNumberStore.Reply protobuf message, set once by the constructor
 * and exposed only through a getter.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommMynumber;

public class LeaseGetNumberStoreEvent {

    private CommMynumber.GetNumberStore.Reply reply;

    public LeaseGetNumberStoreEvent(CommMynumber.GetNumberStore.Reply reply) {
        this.reply = reply;
    }

    public CommMynumber.GetNumberStore.Reply getReply() {
        return reply;
    }

}
