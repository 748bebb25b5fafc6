/*
 * Loads the stored call list from the local database and posts it to the view only when it has
 * entries. It then fires a ListCallListOperation, and execute always returns null.
 */
package vn.briveren.ott.operation.call;

import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.pubsub.event.ShowCallListViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;

public class LoadCallListOperation extends BaseOperation {

	@Override
	public <T> T execute() {
		AppLog.tagApp().d("Execute: LoadCallList");
		Map items = SqlDatabaseManager.getInstance().getCallList();

		// An empty map posts nothing, so the view keeps whatever it showed before.
		if (items.size() > 0) {
			AppBusManager.getInstance().post(new ShowCallListViewEvent(items));
		}
		AppLog.tagApp().i("Call size: " + items.size());

		ListCallListOperation operation = new ListCallListOperation();
		operation.fire();

		return null;
	}

}
