/*
 * Requests the card values that may be used for top-up and publishes them. processReply hides the
 * progress dialog. For a type-0 reply with the extension, it logs the number of values and posts a
 * ListCardValueEvent with the whole reply. A missing type or extension yields system_error, and
 * other types are mapped by replyGeneralErrorType. One ToastEvent is posted per reply.
 * maximumRetry runs the base handling, hides the dialog and shows a system_error snack bar.
 */
package vn.briveren.ott.operation.account;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.ListCardValueEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

/**
 * Lấy thông tin mệnh giá thẻ cho phép nạp.
 */
public class ListCardValueOperation extends TCPOperation {
    public ListCardValueOperation() {
        super(246, CommAccount.ListCardValue.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ListCardValue");
        // The request carries no fields; the extension id given to the base constructor selects
        // the operation.
        return CommAccount.ListCardValue.Request.newBuilder().build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        //Ẩn hộp thoại tải
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        // Posted before any check, so that every branch, including a malformed reply, closes the
        // dialog.
        AppBusManager.getInstance().post(hideProgressEvent);

        int toast;
        //kiem tra type cua ban tin tra ve
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ListCardValue has not type");
            toast = R.string.system_error;
        } else if (reply.getType() == 0) {
            //day la phan xu ly thong tin field
            if (!reply.hasExtension(CommAccount.ListCardValue.iD)) {
                AppLog.tagApp().e("ListCardValue has not Extension");
                toast = R.string.system_error;
            } else {
                CommAccount.ListCardValue.Reply listCardValueReply = reply.getExtension(CommAccount.ListCardValue.iD);
                //Xử lý
                AppLog.tagApp().d("Process reply: ListCardValue: "+listCardValueReply.getValuesList().size());
                AppBusManager.getInstance().post(new ListCardValueEvent(listCardValueReply));
                toast = -7505;
            }
        } else {
            // Non-zero types are logged, then passed unchanged to the base class mapping.
            AppLog.tagApp().detailError("ListCardValue type: " + reply.getType());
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
