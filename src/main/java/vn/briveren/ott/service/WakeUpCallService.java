/*
 * Android service with no logic of its own; onBind returns null, so clients get no binding
 * interface.
 */
package vn.briveren.ott.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WakeUpCallService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
