/*
 * Loads, on a background thread, the detail entries for one call-history hcId by handing that id
 * to HistoryCallDetailProvider.
 */
package vn.briveren.ott.sip.ui;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;

import vn.briveren.ott.model.historycall.HistoryCallDetailInfo;
import vn.briveren.ott.provider.HistoryCallDetailProvider;

public class CallHistoryDetailLoader extends AsyncTaskLoader<ArrayList<HistoryCallDetailInfo>> {

    private int hcId = 0;

    public CallHistoryDetailLoader(Context context, int hcId) {
        super(context);
        this.hcId = hcId;
    }

    @Override
    public ArrayList<HistoryCallDetailInfo> loadInBackground() {
        // The hcId is fixed when the loader is built, so showing another entry's details needs a
        // new loader.
        return HistoryCallDetailProvider.get(getContext(), hcId);
    }
}
