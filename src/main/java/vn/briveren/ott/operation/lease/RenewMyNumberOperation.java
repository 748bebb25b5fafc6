/*
 * Renews a number held by a phone number and reports the outcome. buildRequest sends both strings.
 * processReply hides progress and validates the reply type, result code and extension. It then
 * posts a LeaseRenewEvent and saves the returned number locally on success. A toast follows on
 * every path.
 */
package vn.briveren.ott.operation.lease;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.pubsub.event.LeaseRenewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class RenewMyNumberOperation extends TCPOperation {
    private String tel;
    private String number;

    public RenewMyNumberOperation(String tel, String number) {
        super(455, CommMynumber.RenewMyNumber.iD);
        this.tel = tel;
        this.number = number;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build request: RenewMyNumber");
        CommMynumber.RenewMyNumber.Request.Builder builder = CommMynumber.RenewMyNumber.Request.newBuilder();
        builder.setTel(tel);
        builder.setNumber(number);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppBusManager.getInstance().post(new HideProgressEvent());

        int idString = -7505;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("RenewMyNumber has not type");
            idString = R.string.system_error;
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("RenewMyNumber type: " + reply.getType());
            // Only this failure branch posts a LeaseRenewEvent; a missing type or extension
            // reaches listeners through the toast alone.
            AppBusManager.getInstance().post(new LeaseRenewEvent(false, "", null));
            idString = R.string.system_error;
        } else if (!reply.hasExtension(CommMynumber.RenewMyNumber.iD)) {
            AppLog.tagApp().detailError("RenewMyNumber has not Extension");
            idString = R.string.system_error;
        } else {
            AppLog.tagApp().d("Process reply: RenewMyNumber");
            CommMynumber.RenewMyNumber.Reply mgsReply = reply.getExtension(CommMynumber.RenewMyNumber.iD);

            // Success needs both code 0 and a number in the reply. A non-zero code fails with its
            // status, and code 0 with no number falls to the last branch and also fails with the
            // status.
            if (mgsReply.getCode() != 0) {
                AppBusManager.getInstance().post(new LeaseRenewEvent(false, mgsReply.getStatus(), null));
            } else if (mgsReply.hasNumber())  {
                // The insert is issued before the success event is posted.
                SqlDatabaseManager.getInstance().insertTempPhone(TempPhone.copy(mgsReply.getNumber()));
                AppBusManager.getInstance().post(new LeaseRenewEvent(true, "", TempPhone.copy(mgsReply.getNumber())));
            } else {
                AppBusManager.getInstance().post(new LeaseRenewEvent(false, mgsReply.getStatus(), null));
            }
        }

        // idString remains -7505 whenever the extension was read, including both failure branches
        // above.
        ToastEvent event = new ToastEvent(idString);
        AppBusManager.getInstance().post(event);
    }

}
