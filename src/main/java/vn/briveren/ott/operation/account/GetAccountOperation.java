/*
 * Requests the account information and turns the reply into UI events. processReply first posts a
 * HideProgressEvent, then picks one toast value: system_error when the type or the extension is
 * missing, -7505 for a type-0 reply with the extension, and otherwise the result of
 * replyGeneralErrorType for the type. maximumRetry runs the base handling, hides the progress
 * dialog and shows a system_error snack bar.
 */
package vn.briveren.ott.operation.account;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

/**
 * Lấy thông tin tài khoản.
 */
public class GetAccountOperation extends TCPOperation {

    public GetAccountOperation() {
        super(244, CommAccount.GetAccount.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: GetAccount");
        return CommAccount.GetAccount.Request.newBuilder().build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        //Ẩn hộp thoại tải
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        // Posted before any check, so the loading dialog closes on every reply, including
        // malformed ones.
        AppBusManager.getInstance().post(hideProgressEvent);

        int toast;
        //kiem tra type cua ban tin tra ve
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("GetAccount has not type");
            toast = R.string.system_error;
        } else if (reply.getType() == 0) {
            //day la phan xu ly thong tin field
            if (!reply.hasExtension(CommAccount.GetAccount.iD)) {
                AppLog.tagApp().e("GetAccount has not Extension");
                toast = R.string.system_error;
            } else {
                AppLog.tagApp().d("Process reply: GetAccount");
                toast = -7505;
            }
        } else {
            AppLog.tagApp().detailError("GetAccount type: " + reply.getType());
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
        // The base retry handling runs before the UI events are posted.
        super.maximumRetry();
        //Ẩn hộp thoại tải
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideProgressEvent);

        SnackBarEvent event = new SnackBarEvent(R.string.system_error);
        AppLog.tagApp().detailError("MAX RETRY GETACCOUNT");
        AppBusManager.getInstance().post(event);
    }
}
