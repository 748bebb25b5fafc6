/*
 * Reports whether ConnectionService is running by scanning the ActivityManager's list of running
 * services for an exact class-name match.
 */
package vn.jalvaro.core.move.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class CheckService {
    public static boolean isConnectionServiceRunning(Context context) {
        // The class name is a literal string, so moving or renaming ConnectionService makes this
        // return false even while it runs.
        return isServiceRunning(context, "vn.jalvaro.core.move.service.ConnectionService");
    }

    private static boolean isServiceRunning(Context context, String className) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (className.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
