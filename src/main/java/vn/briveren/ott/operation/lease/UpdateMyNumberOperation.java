/*
 * Updates the alias and default flag of a number held by a phone number, then stores the server's
 * copy locally. buildRequest sends tel, number and the default flag, and sends the alias only when
 * it has text. processReply hides progress, validates the reply, and posts a
 * LeaseUpdateTempPhoneEvent with a success flag, status text and the updated TempPhone. A toast is
 * posted on every path.
 */
package vn.briveren.ott.operation.lease;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.pubsub.event.LeaseUpdateTempPhoneEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.StringUtils;

public class UpdateMyNumberOperation extends TCPOperation {

    private String tel;
    private String number;
    private String alias;
    /**
     * Sent as the request's isDefault flag.
     */
    private boolean defautl;

    public UpdateMyNumberOperation(String tel, String number, String alias, boolean defautl) {
        super(453, CommMynumber.UpdateMyNumber.iD);
        this.tel = tel;
        this.number = number;
        this.alias = alias;
        this.defautl = defautl;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build request: UpdateMyNumber");
        CommMynumber.UpdateMyNumber.Request.Builder builder = CommMynumber.UpdateMyNumber.Request.newBuilder();
        builder.setTel(tel);
        builder.setNumber(number);
        // A null or empty alias leaves the field unset, so the request carries no alias rather
        // than an empty one.
        if (!StringUtils.isEmpty(alias)) builder.setAlias(alias);
        // Set on every request, false included.
        builder.setIsDefault(defautl);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppBusManager.getInstance().post(new HideProgressEvent());

        int idString = -7505;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("UpdateMyNumber has not type");
            idString = R.string.system_error;
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("UpdateMyNumber type: " + reply.getType());
            // A non-zero type posts a failure with an empty status and a null TempPhone alongside
            // the error toast.
            AppBusManager.getInstance().post(new LeaseUpdateTempPhoneEvent(false, "", null));
            idString = R.string.system_error;
        } else if (!reply.hasExtension(CommMynumber.UpdateMyNumber.iD)) {
            AppLog.tagApp().detailError("UpdateMyNumber has not Extension");
            idString = R.string.system_error;
        } else {
            CommMynumber.UpdateMyNumber.Reply mgsReply = reply.getExtension(CommMynumber.UpdateMyNumber.iD);
            AppLog.tagApp().d("Process reply: UpdateMyNumber");

            if (mgsReply.getCode() == 0) {
                // On code 0 the same TempPhone instance is both inserted into the database and
                // carried by the success event.
                TempPhone tempPhone = TempPhone.copy(mgsReply.getNumber());
                SqlDatabaseManager.getInstance().insertTempPhone(tempPhone);
                AppBusManager.getInstance().post(new LeaseUpdateTempPhoneEvent(true, "", tempPhone));
            } else {
                // Any other code passes the server's status text with no TempPhone.
                AppBusManager.getInstance().post(new LeaseUpdateTempPhoneEvent(false, mgsReply.getStatus(), null));
            }
        }

        ToastEvent event = new ToastEvent(idString);
        AppBusManager.getInstance().post(event);
    }

}
