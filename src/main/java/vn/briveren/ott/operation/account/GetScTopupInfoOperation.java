/*
 * Requests top-up information and publishes it. processReply hides the progress dialog. For a
 * type-0 reply with the extension, it posts a GetScTopupInfoEvent and logs the reply's
 * getActiveSctopup and getGuide values. A missing type or extension yields system_error, and any
 * non-zero type is mapped by replyGeneralErrorType. One ToastEvent ends each reply. maximumRetry
 * only hides the dialog after the base handling.
 */
package vn.briveren.ott.operation.account;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.GetScTopupInfoEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

/**
 * Lấy thông tin tài khoản Smart cash
 */
public class GetScTopupInfoOperation extends TCPOperation {

    public GetScTopupInfoOperation() {
        super(245, CommAccount.GetScTopupInfo.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: GetScTopupInfo");
        return CommAccount.GetScTopupInfo.Request.newBuilder().build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        //Ẩn hộp thoại tải
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        // Posted first, so the dialog closes on every branch.
        AppBusManager.getInstance().post(hideProgressEvent);

        int toast;
        //kiem tra type cua ban tin tra ve
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("GetScTopupInfo has not type");
            toast = R.string.system_error;
        } else if (reply.getType() == 0) {
            //day la phan xu ly thong tin field
            if (!reply.hasExtension(CommAccount.GetScTopupInfo.iD)) {
                AppLog.tagApp().e("GetScTopupInfo has not Extension");
                toast = R.string.system_error;
            } else {
                AppLog.tagApp().d("Process reply: GetScTopupInfo");
                // The extension is read only after hasExtension confirmed it, and the event is
                // posted before the closing toast.
                CommAccount.GetScTopupInfo.Reply scTopupInfoReply = reply.getExtension(CommAccount.GetScTopupInfo.iD);
                //Xử lý
                AppBusManager.getInstance().post(new GetScTopupInfoEvent(scTopupInfoReply));
                AppLog.tagApp().d("Process reply: GetScTopupInfo" + scTopupInfoReply.getActiveSctopup());
                AppLog.tagApp().d("Process reply: GetScTopupInfo" + scTopupInfoReply.getGuide());
                toast = -7505;
            }
        } else {
            AppLog.tagApp().detailError("GetScTopupInfo type: " + reply.getType());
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
        // Unlike the account operations, no snack bar is posted here; only the dialog is closed.
        super.maximumRetry();
        //Ẩn hộp thoại tải
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        AppBusManager.getInstance().post(hideProgressEvent);
    }
}
