/*
 * Shows cached numbers right away and then refreshes them from the server. execute reads the saved
 * TempPhone map from the local database; if it has entries, it posts them and stores them in
 * ChatManager. It then always fires GetListMyNumberOperation for the profile's tel, whose reply
 * replaces that map. It returns null.
 */
package vn.briveren.ott.operation.lease;

import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.pubsub.event.MyNumberEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;

public class LoadMyNumberOperation extends BaseOperation {
    @Override
    public <T> T execute() {
        Map<String, TempPhone> tempPhoneMap = SqlDatabaseManager.getInstance().getTempPhones();
        if (tempPhoneMap.size() > 0) {
            AppBusManager.instance().post(new MyNumberEvent(tempPhoneMap));
            ChatManager.getInstance().setTempPhoneHashMap(tempPhoneMap);
        }

        new GetListMyNumberOperation(SessionManager.getInstance().getProfile().getTel()).fire();
        AppLog.tagApp().detailDebug("Execute LoadMyNumberOperation " + tempPhoneMap.size());
        return null;
    }
}
