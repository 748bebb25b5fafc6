// Stand-in for com.crashlytics.android.Crashlytics, the crash reporting kit (not served by any
// registry here): keys and non-fatal reports go to android.util.Log instead of a service.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setInt(String key, int value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal: " + throwable, throwable);
    }
}
