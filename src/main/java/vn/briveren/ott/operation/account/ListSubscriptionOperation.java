/*
 * Requests the account's subscription list. processReply posts a HideProgressEvent, then checks
 * the reply. A missing type, or a type-0 reply without the ListSubscription extension, yields
 * system_error. A type-0 reply with the extension reads the subscriptions list and yields -7505,
 * and any other type is mapped by replyGeneralErrorType. A single ToastEvent ends each call, and
 * retry exhaustion is left to TCPOperation.
 */
package vn.briveren.ott.operation.account;

import java.util.List;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.SubscriptionListEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

/**
 * Lấy danh sách subscriptions của tài khoản.
 */
public class ListSubscriptionOperation extends TCPOperation {

    public ListSubscriptionOperation() {
        super(240, CommAccount.ListSubscription.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ListSubscription");
        return CommAccount.ListSubscription.Request.newBuilder().build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        //Ẩn hộp thoại tải
        HideProgressEvent hideProgressEvent = new HideProgressEvent();
        // Closing the dialog first means it is hidden whichever branch follows.
        AppBusManager.getInstance().post(hideProgressEvent);

        int toast;
        //kiem tra type cua ban tin tra ve
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ListSubscription has not type");
            toast = R.string.system_error;
        } else if (reply.getType() == 0) {
            //day la phan xu ly thong tin field
            if (!reply.hasExtension(CommAccount.ListSubscription.iD)) {
                AppLog.tagApp().e("ListSubscription has not Extension");
                toast = R.string.system_error;
            } else {
                AppLog.tagApp().d("Process reply: ListSubscription");
                // The extension is read only after hasExtension confirmed it; an empty
                // subscriptions list still takes this branch and sets -7505.
                CommAccount.ListSubscription.Reply listSubscriptionReply = reply.getExtension(CommAccount.ListSubscription.iD);
                //Xử lý
                List<CommAccount.ListSubscription.Subscription> subscriptions
                        = listSubscriptionReply.getSubscriptionsList();
                SubscriptionListEvent event = new SubscriptionListEvent(subscriptions);
                toast = -7505;
            }
        } else {
            // Non-zero types are logged with their value before being mapped by the base class.
            AppLog.tagApp().detailError("ListSubscription type: " + reply.getType());
            //Loại bỏ những dạng mã lỗi chưa xử lý
            toast = replyGeneralErrorType(reply.getType());
        }

        ToastEvent toastEvent = new ToastEvent(toast);
        AppBusManager.getInstance().post(toastEvent);
    }
}
