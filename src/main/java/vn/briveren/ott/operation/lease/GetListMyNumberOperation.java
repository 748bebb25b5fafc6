/*
 * Fetches the list of numbers tied to a phone number from the server and publishes it to the rest
 * of the app. processReply turns each returned entry into a TempPhone and saves each one to the
 * local database. It then hands the same map to both a bus event and ChatManager, so listeners and
 * the chat layer see one set. An empty reply still publishes an empty map, which replaces whatever
 * ChatManager held before.
 */
package vn.briveren.ott.operation.lease;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.pubsub.event.MyNumberEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.StringUtils;

public class GetListMyNumberOperation extends TCPOperation {
    private String tel = null;

    public GetListMyNumberOperation(String tel) {
        super(456, CommMynumber.GetListMyNumber.iD);
        this.tel = tel;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build request: GetListMyNumber");
        // An empty or null tel returns null, so no request payload is built.
        if (StringUtils.isEmpty(tel)) {
            AppLog.tagApp().detailError("tel not good");
            return null;
        }

        CommMynumber.GetListMyNumber.Request.Builder builder = CommMynumber.GetListMyNumber.Request.newBuilder();
        builder.setTel(tel);

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {

        // Posted first so a progress indicator is hidden whatever branch follows.
        AppBusManager.getInstance().post(new HideProgressEvent());

        int idString = -7505;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("GetListMyNumber has not type");
            idString = R.string.system_error;
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("GetListMyNumber type: " + reply.getType());
        } else if (!reply.hasExtension(CommMynumber.GetListMyNumber.iD)) {
            AppLog.tagApp().detailError("GetListMyNumber has not Extension");
            idString = R.string.system_error;
        } else {
            CommMynumber.GetListMyNumber.Reply mgsReply = reply.getExtension(CommMynumber.GetListMyNumber.iD);
            AppLog.tagApp().d("Process reply: GetListMyNumber " + mgsReply.getNumberCount());

            if (mgsReply.getNumberCount() > 0) {
                // The map is keyed by number, so two entries with the same number leave only the
                // later one in the map, though both are inserted into the database.
                Map<String, TempPhone> tempPhoneMap = new HashMap<>();
                for (CommModel.MyNumber myNumber : mgsReply.getNumberList()) {
                    TempPhone tempPhone = TempPhone.copy(myNumber);
                    tempPhoneMap.put(tempPhone.getNumber(), tempPhone);
                    SqlDatabaseManager.getInstance().insertTempPhone(tempPhone);
                }
                AppBusManager.getInstance().post(new MyNumberEvent(tempPhoneMap));
                ChatManager.getInstance().setTempPhoneHashMap(tempPhoneMap);

            } else {
                // An empty list still clears the listeners and ChatManager rather than leaving the
                // old numbers in place.
                Map<String, TempPhone> emptyMap = new HashMap<>();
                AppBusManager.getInstance().post(new MyNumberEvent(emptyMap));
                ChatManager.getInstance().setTempPhoneHashMap(emptyMap);
            }

        }

        // Posted in every case. idString is R.string.system_error only when the type or extension
        // is missing, and -7505 otherwise.
        ToastEvent event = new ToastEvent(idString);
        AppBusManager.getInstance().post(event);
    }


}
