/*
 * Registers a number against a phone number on the server and reports the result. buildRequest
 * sends both strings. processReply hides progress, then posts a LeaseRegisterEvent for a non-zero
 * reply type or for a reply carrying a result code. It saves the registered number locally when
 * that code is 0. A final toast is posted on every path.
 */
package vn.briveren.ott.operation.lease;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.pubsub.event.LeaseRegisterEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class RegisterMyNumberOperation extends TCPOperation {
    private String tel;
    private String number;

    public RegisterMyNumberOperation(String tel, String number) {
        super(452, CommMynumber.RegisterMyNumber.iD);
        this.tel = tel;
        this.number = number;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build request: RegisterMyNumber");
        CommMynumber.RegisterMyNumber.Request.Builder builder = CommMynumber.RegisterMyNumber.Request.newBuilder();
        builder.setTel(tel);
        builder.setNumber(number);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppBusManager.getInstance().post(new HideProgressEvent());

        int idString = -7505;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("RegisterMyNumber has not type");
            idString = R.string.system_error;
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("RegisterMyNumber type: " + reply.getType());
            // A non-zero type posts a failure event with an empty status as well as the error
            // toast. A missing type or extension posts only the toast.
            AppBusManager.getInstance().post(new LeaseRegisterEvent(false, "", null));
            idString = R.string.system_error;
        } else if (!reply.hasExtension(CommMynumber.RegisterMyNumber.iD)) {
            AppLog.tagApp().detailError("RegisterMyNumber has not Extension");
            idString = R.string.system_error;
        } else {
            AppLog.tagApp().d("Process reply: RegisterMyNumber");
            CommMynumber.RegisterMyNumber.Reply mgsReply = reply.getExtension(CommMynumber.RegisterMyNumber.iD);

            // Code 0 writes the returned number to the database before the success event is
            // posted. Any other code sends the server's status text with a null TempPhone.
            if (mgsReply.getCode() == 0){
                SqlDatabaseManager.getInstance().insertTempPhone(TempPhone.copy(mgsReply.getNumber()));
                AppBusManager.getInstance().post(new LeaseRegisterEvent(true, "", TempPhone.copy(mgsReply.getNumber())));
            } else {
                AppBusManager.getInstance().post(new LeaseRegisterEvent(false, mgsReply.getStatus(), null));
            }
        }
        // idString stays -7505 whenever the extension was read, whether the code was 0 or not.
        ToastEvent event = new ToastEvent(idString);
        AppBusManager.getInstance().post(event);
    }

}
