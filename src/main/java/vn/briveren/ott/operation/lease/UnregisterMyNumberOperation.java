/*
 * Removes a number from a phone number on the server and mirrors the removal locally. buildRequest
 * sends both strings. processReply hides progress, checks the reply type, result code and
 * extension, and posts a LeaseUnRegisterEvent carrying a success flag and status text. On success
 * it deletes the number named in the reply from the local database.
 */
package vn.briveren.ott.operation.lease;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.pubsub.event.LeaseUnRegisterEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class UnregisterMyNumberOperation extends TCPOperation {
    private String tel;
    private String number;

    public UnregisterMyNumberOperation(String tel, String number) {
        super(454, CommMynumber.UnregisterMyNumber.iD);
        this.tel = tel;
        this.number = number;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build request: UnregisterMyNumber");
        CommMynumber.UnregisterMyNumber.Request.Builder builder = CommMynumber.UnregisterMyNumber.Request.newBuilder();
        builder.setTel(tel);
        builder.setNumber(number);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppBusManager.getInstance().post(new HideProgressEvent());

        int idString = -7505;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("UnregisterMyNumber has not type");
            idString = R.string.system_error;
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("UnregisterMyNumber type: " + reply.getType());
            // A non-zero type posts a failure with an empty status plus the error toast. A missing
            // type or extension posts only the toast.
            AppBusManager.getInstance().post(new LeaseUnRegisterEvent(false, ""));
            idString = R.string.system_error;
        } else if (!reply.hasExtension(CommMynumber.UnregisterMyNumber.iD)) {
            AppLog.tagApp().detailError("UnregisterMyNumber has not Extension");
            idString = R.string.system_error;
        } else {
            AppLog.tagApp().d("Process reply: UnregisterMyNumber");
            CommMynumber.UnregisterMyNumber.Reply mgsReply = reply.getExtension(CommMynumber.UnregisterMyNumber.iD);

            if (mgsReply.getCode() == 0) {
                // The event is posted before the row is removed. The number removed is the one in
                // the reply, not this operation's number field.
                AppBusManager.getInstance().post(new LeaseUnRegisterEvent(true, mgsReply.getStatus()));
                SqlDatabaseManager.getInstance().removeTempPhone(mgsReply.getNumber());
            } else {
                // A non-zero code leaves the database untouched and passes the server's status
                // text through.
                AppBusManager.getInstance().post(new LeaseUnRegisterEvent(false, mgsReply.getStatus()));
            }
        }

        // Posted on every path, with -7505 when the extension was read.
        ToastEvent event = new ToastEvent(idString);
        AppBusManager.getInstance().post(event);
    }

}
