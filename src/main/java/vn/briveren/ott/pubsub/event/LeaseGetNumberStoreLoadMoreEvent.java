/*
 * Event wrapping the same CommMynumber.GetNumberStore.Reply type as LeaseGetNumberStoreEvent, so
 * receivers tell the two apart by class alone.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommMynumber;

public class LeaseGetNumberStoreLoadMoreEvent {

    private CommMynumber.GetNumberStore.Reply reply;

    public LeaseGetNumberStoreLoadMoreEvent(CommMynumber.GetNumberStore.Reply reply) {
        this.reply = reply;
    }

    public CommMynumber.GetNumberStore.Reply getReply() {
        return reply;
    }
}
