/*
 * Stores one call-history record pushed by the server. The protobuf call is converted with
 * Call.copy, inserted or updated in the local database, and a ReceiveCallListViewEvent carries it
 * to call-list views.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.model.Call;
import vn.briveren.ott.pubsub.event.ReceiveCallListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;

public class ReceiveCallHistoryOperation extends ReceiveOperation {

    public ReceiveCallHistoryOperation(byte[] receiveCommMess) {
        super(receiveCommMess, CommCall.ReceiveCallHistory.cALLHISTORY);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommCall.ReceiveCallHistory.cALLHISTORY))
            AppLog.tagApp().detailError("ReceiveCallHistory had no extension");
        else {
            CommCall.ReceiveCallHistory receiveCallHistory = getReceive().getExtension(CommCall.ReceiveCallHistory.cALLHISTORY);
            if (!receiveCallHistory.hasCall())
                AppLog.tagApp().detailError("receive call history miss something");
            else {
                Call call = Call.copy(receiveCallHistory.getCall());
                // A missing database only skips storage; the view event below is still posted, so
                // the list can show a call that was not saved.
                if (SqlDatabaseManager.getInstance() == null)
                    AppLog.tagApp().detailError("SqlDatabaseManager.getInstance() null");
                else
                    SqlDatabaseManager.getInstance().insertOrUpdateCall(call);
                AppBusManager.instance().post(new ReceiveCallListViewEvent(call));
            }
        }
        // Nothing is returned to the caller.
        return null;
    }
}
