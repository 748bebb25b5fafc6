/*
 * Wraps a GetPromotionInfo reply; the field has package access, so classes in this package can
 * replace it directly.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.core.protobuf.comm.CommAccount;

public class PromotionEvent {

    CommAccount.GetPromotionInfo.Reply reply;

    public PromotionEvent(CommAccount.GetPromotionInfo.Reply reply) {
        this.reply = reply;
    }

    public CommAccount.GetPromotionInfo.Reply getReply() {
        return reply;
    }
}
