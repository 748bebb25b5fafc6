/*
 * Confirms a registered temporary number. If the payload carries a number, it is saved as a
 * TempPhone and a LeaseRegisterEvent is posted with true, an empty string and the same number. A
 * missing extension is only logged, while a missing number also shows a system error toast.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.pubsub.event.LeaseRegisterEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ReceiveRegisterMyNumberOperation extends ReceiveOperation {

    public ReceiveRegisterMyNumberOperation(byte[] bytes) {
        super(bytes, CommMynumber.ReceiveRegisterMyNumber.rECEIVEREGISTERMYNUMBER);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommMynumber.ReceiveRegisterMyNumber.rECEIVEREGISTERMYNUMBER)) {
            AppLog.tagApp().d("ReceiveRegisterMyNumber had no extension");
            return null;
        }

        CommMynumber.ReceiveRegisterMyNumber receiveRegisterMyNumber = getReceive().getExtension(CommMynumber.ReceiveRegisterMyNumber
                .rECEIVEREGISTERMYNUMBER);
        if (!receiveRegisterMyNumber.hasNumber()) {
            AppLog.tagApp().detailError("ReceiveRegisterMyNumber error: miss some required");
            AppBusManager.getInstance().post(new ToastEvent(R.string.system_error));
            return null;
        }

        // TempPhone.copy is called twice, so the stored object and the one in the event are built
        // separately from the same protobuf number.
        SqlDatabaseManager.getInstance().insertTempPhone(TempPhone.copy(receiveRegisterMyNumber.getNumber()));
        // The event is posted only after the database insert has returned.
        AppBusManager.getInstance().post(new LeaseRegisterEvent(true, "", TempPhone.copy(receiveRegisterMyNumber.getNumber())));
        return null;
    }
}
