/*
 * Confirms a renewed temporary number. The flow matches registration: the number must be present,
 * it is stored through insertTempPhone, and then a LeaseRenewEvent is posted with true, an empty
 * string and the number. A missing number shows a system error toast and stops there.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.pubsub.event.LeaseRenewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ReceiveRenewMyNumberOperation extends ReceiveOperation {

    public ReceiveRenewMyNumberOperation(byte[] bytes) {
        super(bytes, CommMynumber.ReceiveRenewMynumber.rECEIVERENEWMYNUMBER);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommMynumber.ReceiveRenewMynumber.rECEIVERENEWMYNUMBER)) {
            AppLog.tagApp().d("ReceiveRenewMynumber had no extension");
            return null;
        }

        CommMynumber.ReceiveRenewMynumber receiveRenewMyNumber = getReceive().getExtension(CommMynumber.ReceiveRenewMynumber
                .rECEIVERENEWMYNUMBER);
        if (!receiveRenewMyNumber.hasNumber()) {
            AppLog.tagApp().detailError("ReceiveRenewMynumber error: miss some required");
            AppBusManager.getInstance().post(new ToastEvent(R.string.system_error));
            return null;
        }

        // Uses the same insert call as registration; the event below carries its own separately
        // built copy of the number.
        SqlDatabaseManager.getInstance().insertTempPhone(TempPhone.copy(receiveRenewMyNumber.getNumber()));
        AppBusManager.getInstance().post(new LeaseRenewEvent(true, "", TempPhone.copy(receiveRenewMyNumber.getNumber())));
        return null;
    }
}
