/*
 * Handles broadcasts, and for the GET_ACCOUNT action runs GetSipAccountOperation on a new
 * single-thread executor instead of inside onReceive. Any other action is only logged.
 */
package vn.briveren.ott.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.operation.profile.GetSipAccountOperation;

public class SipServiceMonitor extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        final String action = intent.getAction();
        AppLog.tagSip().v("[SIP] monitor command: " + action);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if ("vn.briveren.ott.sip.GET_ACCOUNT".equals(action)) {
                    new GetSipAccountOperation().fire();
                }
            }
        });
        // shutdown lets the queued task finish and then ends the thread; onReceive returns without
        // waiting for it.
        executor.shutdown();
    }
}
