package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommAccount;

/**
 * The reply can be replaced through setR after construction; null is never rejected.
 */
public class GetScTopupInfoEvent {
    private CommAccount.GetScTopupInfo.Reply r;

    public GetScTopupInfoEvent(CommAccount.GetScTopupInfo.Reply r) {
        this.r = r;
    }

    public CommAccount.GetScTopupInfo.Reply getR() {
        return r;
    }

    public void setR(CommAccount.GetScTopupInfo.Reply r) {
        this.r = r;
    }
}
