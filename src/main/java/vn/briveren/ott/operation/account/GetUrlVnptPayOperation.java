/*
 * Asks the server for a payment URL for a given amount and forwards it to the UI. The amount is
 * fixed at construction and written into the request by buildRequest. processReply hides the
 * progress dialog, posts a GetUrlBankTransferEvent only when a type-0 reply's extension carries a
 * URL, and ends with one ToastEvent. maximumRetry hides the dialog and shows a system_error snack
 * bar.
 */
package vn.briveren.ott.operation.account;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.GetUrlBankTransferEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class GetUrlVnptPayOperation extends TCPOperation {

    /**
     * Sent as the request amount. It is set once in the constructor, so each operation instance
     * carries one amount.
     */
    private int amount;

    public GetUrlVnptPayOperation(int amount) {
        super(247, CommAccount.GetUrlVnptPay.iD);
        this.amount = amount;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: GetUrlVnptPay");
        CommAccount.GetUrlVnptPay.Request.Builder builder = CommAccount.GetUrlVnptPay.Request.newBuilder();
        builder.setAmount(amount);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        //Ẩn hộp thoại tải
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        // Posted before any check, so every branch, including a malformed reply, closes the
        // dialog.
        AppBusManager.getInstance().post(hideProgressEvent);

        int toast;
        //kiem tra type cua ban tin tra ve
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("GetUrlVnptPay has not type");
            toast = R.string.system_error;
        } else if (reply.getType() == 0) {
            //day la phan xu ly thong tin field
            if (!reply.hasExtension(CommAccount.GetUrlVnptPay.iD)) {
                AppLog.tagApp().e("GetUrlVnptPay has not Extension");
                toast = R.string.system_error;
            } else {
                CommAccount.GetUrlVnptPay.Reply getUrlVnptPayReply = reply.getExtension(CommAccount.GetUrlVnptPay.iD);
                //Xử lý

                if (getUrlVnptPayReply.hasUrl()){
                    AppLog.tagApp().d("Process reply: GetUrlVnptPay url: " + getUrlVnptPayReply.getUrl());
                    AppBusManager.getInstance().post(new GetUrlBankTransferEvent(getUrlVnptPayReply.getUrl()));
                }

                toast = -7505;
            }
        } else {
            // Non-zero types get -7505 directly instead of going through replyGeneralErrorType as
            // the sibling operations do.
            AppLog.tagApp().detailError("GetUrlVnptPay type: " + reply.getType());
            //Loại bỏ những dạng mã lỗi chưa xử lý
            toast = -7505;
        }

        ToastEvent toastEvent = new ToastEvent(toast);
        AppBusManager.getInstance().post(toastEvent);
    }

    /**
     * Trường hợp Retry trả về lỗi.
     */
    @Override
    public void maximumRetry() {
        super.maximumRetry();
        //Ẩn hộp thoại tải
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideProgressEvent);

        SnackBarEvent event = new SnackBarEvent(R.string.system_error);
        AppLog.tagApp().detailError("MAX RETRY GETACCOUNT");
        AppBusManager.getInstance().post(event);
    }
}
