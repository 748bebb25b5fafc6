/*
 * Requests the account's transaction list for a fixed index range. buildRequest sets the range
 * from 0 to 100. processReply hides the progress dialog, then picks one toast value: system_error
 * for a missing type or extension, -7505 for a type-0 reply with the ListTransaction extension,
 * and the result of replyGeneralErrorType for any other type. One ToastEvent is posted per reply,
 * and retry exhaustion is left to the base class.
 */
package vn.briveren.ott.operation.account;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

/**
 * Lấy danh sách giao dịch tài khoản.
 */
public class ListTransactionOperation extends TCPOperation {
    public ListTransactionOperation() {
        super(241, CommAccount.ListTransaction.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ListTransaction");
        CommAccount.ListTransaction.Request.Builder listTransaction = CommAccount.ListTransaction.Request.newBuilder();
        // The indices are constants, so every instance requests the same window; changing the
        // range means changing these two values.
        listTransaction.setFromIndex(0);
        listTransaction.setToIndex(100);
        return listTransaction.build().toByteArray();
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
            AppLog.tagApp().detailError("ListTransaction has not type");
            toast = R.string.system_error;
        } else if (reply.getType() == 0) {
            //day la phan xu ly thong tin field
            if (!reply.hasExtension(CommAccount.ListTransaction.iD)) {
                AppLog.tagApp().e("ListTransaction has not Extension");
                toast = R.string.system_error;
            } else {
                AppLog.tagApp().d("Process reply: ListTransaction");
                // The extension is read only after hasExtension confirmed it is present.
                CommAccount.ListTransaction.Reply listTransactionReply = reply.getExtension(CommAccount.ListTransaction.iD);
                //Xử lý
                listTransactionReply.getTransactionsList();
                toast = -7505;
            }
        } else {
            AppLog.tagApp().detailError("ListTransaction type: " + reply.getType());
            //Loại bỏ những dạng mã lỗi chưa xử lý
            toast = replyGeneralErrorType(reply.getType());
        }

        ToastEvent toastEvent = new ToastEvent(toast);
        AppBusManager.getInstance().post(toastEvent);
    }
}
