/*
 * Requests promotion info and posts a PromotionEvent wrapping the reply's GetPromotionInfo
 * extension. It checks neither the reply type nor whether the extension is present, and it posts
 * no progress or toast events.
 */
package vn.briveren.ott.operation.account;

import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.PromotionEvent;
import vn.jalvaro.core.move.component.AppBusManager;

/**
 * Lấy thông tin chiết khấu.
 */
public class GetPromotionInfoOperation extends TCPOperation {
    public GetPromotionInfoOperation() {
        super(249, CommAccount.GetPromotionInfo.iD);
    }

    @Override
    public byte[] buildRequest() {
        return CommAccount.GetPromotionInfo.Request.newBuilder().build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        // The extension is read directly, whatever the reply's type.
        CommAccount.GetPromotionInfo.Reply getPromotionReply = reply.getExtension(CommAccount.GetPromotionInfo.iD);
        PromotionEvent promotionEvent = new PromotionEvent(getPromotionReply);
        AppBusManager.getInstance().post(promotionEvent);
    }
}
