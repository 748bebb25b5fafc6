package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommAccount;

/**
 * The reply is kept by reference, and setR replaces it, so readers see the last one set.
 */
public class ListCardValueEvent {

    private CommAccount.ListCardValue.Reply r;

    public ListCardValueEvent(CommAccount.ListCardValue.Reply r) {
        this.r = r;
    }

    public CommAccount.ListCardValue.Reply getR() {
        return r;
    }

    public void setR(CommAccount.ListCardValue.Reply r) {
        this.r = r;
    }
}
