/*
 * Loads the call-history list in the background through HistoryCallProvider, either all calls or
 * only missed ones, and reports whether a load is running. The isLoading flag is raised when
 * background work starts and is cleared when a result is delivered or the load is cancelled.
 */
package vn.briveren.ott.sip.ui;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;

import vn.briveren.ott.model.historycall.HistoryCallInfo;
import vn.briveren.ott.provider.HistoryCallProvider;

public class CallHistoryLoader extends AsyncTaskLoader<ArrayList<HistoryCallInfo>> {

    private boolean onlyMissedCall = false;
    /**
     * This is volatile because it is written on the loader's worker thread and read from the main
     * thread through isLoading().
     */
    private volatile boolean isLoading = false;


    public CallHistoryLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<HistoryCallInfo> loadInBackground() {
        isLoading = true;
        return HistoryCallProvider.get(getContext(), onlyMissedCall);
    }

    @Override
    public void deliverResult(ArrayList<HistoryCallInfo> data) {
        isLoading = false;

        super.deliverResult(data);
    }

    @Override
    public void onCanceled(ArrayList<HistoryCallInfo> data) {
        isLoading = false;
        super.onCanceled(data);
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * The new setting is only read by the next loadInBackground call, and setting it does not
     * start a reload.
     */
    public void setOnlyMissedCall(boolean onlyMissedCall) {
        this.onlyMissedCall = onlyMissedCall;
    }
}
