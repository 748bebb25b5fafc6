/*
 * Handles the server's confirmation that a temporary number was released. When a number is
 * present, it posts a LeaseUnRegisterEvent with true and an empty string, and then deletes that
 * number's TempPhone from the database. A missing number shows a system error toast instead.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.pubsub.event.LeaseUnRegisterEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ReceiveUnregisterMyNumberOperation extends ReceiveOperation {

    public ReceiveUnregisterMyNumberOperation(byte[] bytes) {
        super(bytes, CommMynumber.ReceiveUnregisterMyNumber.rECEIVEUNREGISTERMYNUMBER);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommMynumber.ReceiveUnregisterMyNumber.rECEIVEUNREGISTERMYNUMBER)) {
            AppLog.tagApp().d("ReceiveUnregisterMyNumber had no extension");
            return null;
        }

        CommMynumber.ReceiveUnregisterMyNumber receiveUnregisterMyNumber = getReceive().getExtension(CommMynumber.ReceiveUnregisterMyNumber
                .rECEIVEUNREGISTERMYNUMBER);
        if (!receiveUnregisterMyNumber.hasNumber()) {
            AppLog.tagApp().detailError("ReceiveUnregisterMyNumber error: miss some required");
            AppBusManager.getInstance().post(new ToastEvent(R.string.system_error));
            return null;
        }

        // The event is posted before removeTempPhone runs, so a handler that runs during post
        // still finds the number stored.
        AppBusManager.getInstance().post(new LeaseUnRegisterEvent(true, ""));
        // Deletes by the raw number from the payload, whereas the register path stores a TempPhone
        // built by copy.
        SqlDatabaseManager.getInstance().removeTempPhone(receiveUnregisterMyNumber.getNumber());
        return null;
    }
}
