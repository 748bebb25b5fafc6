/*
 * Fetches SIP credentials from the server and stores them locally. buildRequest sends an empty
 * GetSipAccount request. processReply reads the user name, password, domain and proxy from the
 * reply extension and passes them to SqlDatabaseManager.insertOrUpdateSipAccount. Every reply then
 * produces both a toast and a snackbar carrying the same message id.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class GetSipAccountOperation extends TCPOperation {
    public GetSipAccountOperation() {
        super(115, CommProfile.GetSipAccount.iD);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("GetSipAccount build request");
        CommProfile.GetSipAccount.Request.Builder request = CommProfile.GetSipAccount.Request.newBuilder();
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("GetSipAccount process reply");

        int messageId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("GetSipAccount has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommProfile.GetSipAccount.iD)) {
                AppLog.tagApp().detailError("GetSipAccount has not Extension");
            } else {
                CommProfile.GetSipAccount.Reply extension = reply.getExtension(CommProfile.GetSipAccount.iD);
                // If the extension is null, the error is logged and messageId stays system_error.
                if (extension == null)
                    AppLog.tagApp().detailError("CommProfile.GetSipAccount.Reply null");
                else {
                    AppLog.tagApp().detailInfo("GetSipAccount OK");
                    SqlDatabaseManager sqlDatabaseManager = SqlDatabaseManager.getInstance();
                    // If no database manager instance is available, storing is skipped, but
                    // messageId still becomes -7505.
                    if (sqlDatabaseManager != null)
                        sqlDatabaseManager.insertOrUpdateSipAccount(
                                extension.getSipUserName(),
                                extension.getSipPassword(),
                                extension.getSipDomain(),
                                extension.getSipProxy());
                    messageId = -7505;
                }
            }
        } else {
            AppLog.tagApp().detailError("GetSipAccount type: " + reply.getType());
            // Any nonzero type gets the same -7505 value as success. Only a missing type, a
            // missing extension or a null extension lead to system_error.
            messageId = -7505;
        }

        // The toast and the snackbar are posted one after the other with the identical message id.
        ToastEvent toastEvent = new ToastEvent(messageId);
        AppBusManager.getInstance().post(toastEvent);

        //Snackbar Event
        SnackBarEvent snackBarEvent = new SnackBarEvent(messageId);
        AppBusManager.getInstance().post(snackBarEvent);
    }
}
