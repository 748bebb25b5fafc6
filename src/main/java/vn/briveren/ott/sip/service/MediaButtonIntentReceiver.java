/*
 * Logs the action of every broadcast it receives. For media button broadcasts that carry a
 * KeyEvent, it also logs the key code, key action and event time. It then aborts the broadcast
 * when it was delivered in order, so lower-priority receivers never see that key.
 */
package vn.briveren.ott.sip.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import vn.briveren.ott.AppLog;

/**
 * Receives media button events, logs them and consumes ordered broadcasts
 */

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        AppLog.tagSip().d(intentAction);
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent keyEvent = (KeyEvent) intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A media button intent without a key event returns here, so it is neither logged in
            // detail nor aborted.
            if (keyEvent == null) {
                return;
            }

            int keyCode = keyEvent.getKeyCode();
            int action = keyEvent.getAction();
            long eventtime = keyEvent.getEventTime();
            AppLog.tagSip().d(keyCode + " " + action + " " + eventtime);

            // abortBroadcast applies only to ordered broadcasts, hence the check; normal
            // broadcasts pass on unchanged.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
