/*
 * Calls ConnectionService.restart on every broadcast this receiver gets, whatever the intent's
 * action or extras.
 */
package vn.briveren.ott.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.jalvaro.core.move.service.ConnectionService;

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionService.restart(context);
    }
}
