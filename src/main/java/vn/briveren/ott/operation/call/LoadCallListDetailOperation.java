/*
 * Loads every stored call that shares one merge id from the local database and posts them in a
 * CallListDetailEvent; no network request is made and execute always returns null.
 */
package vn.briveren.ott.operation.call;

import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Call;
import vn.briveren.ott.pubsub.event.CallListDetailEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;
import vn.jalvaro.core.move.utilities.StringUtils;

public class LoadCallListDetailOperation extends BaseOperation {
    private String mergeId = null;

    public LoadCallListDetailOperation(String mergeId) {
        this.mergeId = mergeId;
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailDebug("Execute LoadCallListDetailOperation");
        // Nothing is loaded when the database manager is missing or StringUtils.isEmpty reports
        // the merge id, and an empty result posts no event.
        if (SqlDatabaseManager.getInstance() == null || StringUtils.isEmpty(this.mergeId)) {
            AppLog.tagApp().detailError("SqlDatabaseManager.getInstance() || mergeId null");
        } else {
            Map<String, Call> callList = SqlDatabaseManager.getInstance().getCallListWithMergeId(this.mergeId);
            AppLog.tagApp().detailInfo("LoadCallListDetailOperation size: " + callList.size());
            if (callList.size() > 0) {
                AppBusManager.getInstance().post(new CallListDetailEvent(callList));
            }
        }

        return null;
    }
}
