/*
 * Handles a pushed message that names the user's default number. It reads the
 * ReceiveUpdateMyNumberDefault extension from the received payload, marks the stored temp phone
 * whose number matches as default and clears the flag on the others, and saves each phone back. It
 * then posts the whole map on the bus. A payload without the extension is only logged, and one
 * without a number also shows the system error toast. The method returns null on every path.
 */
package vn.briveren.ott.operation.receive;

import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.pubsub.event.LeaseUpdateTempPhoneEvent;
import vn.briveren.ott.pubsub.event.MyNumberEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class ReceiveUpdateMyNumberDefaultOperation extends ReceiveOperation {

  public ReceiveUpdateMyNumberDefaultOperation(byte[] data) {
    super(data, CommMynumber.ReceiveUpdateMyNumberDefault.rECEIVEUPDATEMYNUMBERDEFAULT);
  }

  @Override
  public <T> T execute() {
    if (!getReceive().hasExtension(CommMynumber.ReceiveUpdateMyNumberDefault.rECEIVEUPDATEMYNUMBERDEFAULT)) {
      AppLog.tagApp().d("ReceiveUpdateMyNumberDefault had no extension");
      return null;
    }
    CommMynumber.ReceiveUpdateMyNumberDefault receiveUpdateMyNumberDefault = getReceive().getExtension(CommMynumber.ReceiveUpdateMyNumberDefault.rECEIVEUPDATEMYNUMBERDEFAULT);
    if (!receiveUpdateMyNumberDefault.hasNumber()) {
      AppLog.tagApp().detailError("ReceiveUpdateMyNumberDefault error: miss some required");
      AppBusManager.getInstance().post(new ToastEvent(R.string.system_error));
      return null;
    }

    Map<String, TempPhone> tempPhones = SqlDatabaseManager.getInstance().getTempPhones();
    // With no stored temp phones nothing is saved and no MyNumberEvent is posted.
    if (tempPhones.size() > 0) {
        for (TempPhone tempPhone : tempPhones.values()) {
            // Update number before post new tempphone list
            if(tempPhone.getNumber().equals(receiveUpdateMyNumberDefault.getNumber())) {
                // Every phone whose number equals the pushed one gets the flag and its own
                // LeaseUpdateTempPhoneEvent, so two stored phones with the same number would both
                // become default.
                tempPhone.setDefault(true);
                AppBusManager.getInstance().post(new LeaseUpdateTempPhoneEvent(true, "", tempPhone));
            } else {
                tempPhone.setDefault(false);
            }

            // Matching and non-matching phones are both saved, so the previous default is cleared
            // in the database as well as in memory.
            SqlDatabaseManager.getInstance().insertTempPhone(tempPhone);
        }
        AppBusManager.instance().post(new MyNumberEvent(tempPhones));
    }
    return null;
  }
}
