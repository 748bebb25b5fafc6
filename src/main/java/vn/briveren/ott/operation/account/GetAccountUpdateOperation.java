/*
 * Requests account update information and publishes it. processReply hides the progress dialog.
 * For a type-0 reply with the GetAccountUpdate extension, it posts a GetAccountUpdateEvent
 * carrying that reply before the toast. Type 2 maps to str_ewallet_notfound, other non-zero types
 * go through replyGeneralErrorType, and a missing type or extension gives system_error. Each reply
 * ends with exactly one ToastEvent. maximumRetry hides the dialog and shows a system_error snack
 * bar after the base handling.
 */
package vn.briveren.ott.operation.account;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.GetAccountUpdateEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

/**
 * Lấy thông tin update tài khoản.
 */
public class GetAccountUpdateOperation extends TCPOperation {
    public GetAccountUpdateOperation() {
        super(248, CommAccount.GetAccountUpdate.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: GetAccountUpdate");
        return CommAccount.GetAccountUpdate.Request.newBuilder().build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        //Ẩn hộp thoại tải
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        // Hiding comes first, so the dialog closes whichever branch is taken.
        AppBusManager.getInstance().post(hideProgressEvent);

        int toast;
        //kiem tra type cua ban tin tra ve
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("GetAccountUpdate has not type");
            toast = R.string.system_error;
        } else if (reply.getType() == 0) {
            //day la phan xu ly thong tin field
            if (!reply.hasExtension(CommAccount.GetAccountUpdate.iD)) {
                AppLog.tagApp().e("GetAccount has not Extension");
                toast = R.string.system_error;
            } else {
                AppLog.tagApp().d("Process reply: GetAccountUpdate");
                CommAccount.GetAccountUpdate.Reply accountUpdateReply = reply.getExtension(CommAccount.GetAccountUpdate.iD);
                //Xử lý
                AppBusManager.getInstance().post(new GetAccountUpdateEvent(accountUpdateReply));
                toast = -7505;
            }
        } else if (reply.getType() == 2) {
            // Type 2 is checked before the general fallback, so it never reaches
            // replyGeneralErrorType; unlike the other error branches, it is not logged.
            toast = R.string.str_ewallet_notfound;
        } else {
            AppLog.tagApp().detailError("GetAccountUpdate type: " + reply.getType());
            //Loại bỏ những dạng mã lỗi chưa xử lý
            toast = replyGeneralErrorType(reply.getType());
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
