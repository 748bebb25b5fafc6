/*
 * Applies an alias change to a stored temporary number. It looks up the TempPhone by the pushed
 * number, sets its alias, saves it back and posts a LeaseUpdateTempPhoneEvent with the updated
 * object. A number that is not stored locally is ignored with no toast and no event.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.pubsub.event.LeaseUpdateTempPhoneEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ReceiveUpdateMyNumberAliasOperation extends ReceiveOperation {

    public ReceiveUpdateMyNumberAliasOperation(byte[] bytes) {
        super(bytes, CommMynumber.ReceiveUpdateMyNumberAlias.rECEIVEUPDATEMYNUMBERALIAS);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommMynumber.ReceiveUpdateMyNumberAlias.rECEIVEUPDATEMYNUMBERALIAS)) {
            AppLog.tagApp().d("ReceiveUpdateMyNumberAlias had no extension");
            return null;
        }

        CommMynumber.ReceiveUpdateMyNumberAlias receiveUpdateMyNumberAlias = getReceive().getExtension(CommMynumber.ReceiveUpdateMyNumberAlias
                .rECEIVEUPDATEMYNUMBERALIAS);
        // Only the number is checked; the alias is read without a has-check, so an unset alias is
        // applied as whatever getAlias returns for an unset field.
        if (!receiveUpdateMyNumberAlias.hasNumber()) {
            AppLog.tagApp().detailError("ReceiveUpdateMyNumberAlias error: miss some required");
            AppBusManager.getInstance().post(new ToastEvent(R.string.system_error));
            return null;
        }

        TempPhone temPhone = SqlDatabaseManager.getInstance().getTempPhone(receiveUpdateMyNumberAlias.getNumber());
        if (temPhone != null) {
            temPhone.setAlias(receiveUpdateMyNumberAlias.getAlias());
            // The edited row is saved with insertTempPhone, the same call that stores new numbers.
            SqlDatabaseManager.getInstance().insertTempPhone(temPhone);
            AppBusManager.getInstance().post(new LeaseUpdateTempPhoneEvent(true, "",temPhone));
        }
        return null;
    }
}
