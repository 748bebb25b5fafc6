package vn.briveren.ott.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.Locale;

public class LocationUtils {

    /** Location can be had. */
    private static final int PROVIDER_OK = 0;
    /** No network to locate with: the wireless settings should be opened. */
    private static final int PROVIDER_NO_NETWORK = 1;
    /** Only GPS is on. */
    private static final int PROVIDER_GPS_ONLY = 2;
    /** Location is off: the location settings should be opened. */
    private static final int PROVIDER_DISABLED = 3;
    /** No location service. */
    private static final int PROVIDER_ERROR = 4;

    /**
     * A distance in kilometres as shown to the user: metres below 1 km, else km with one decimal.
     */
    public static String approDistance(double distance) {
        if (distance < 1) {
            return Math.max(10, Math.round(distance * 100) * 10) + " m";
        }
        return String.format(Locale.US, "%.1f km", distance);
    }

    public static int getShareLocationProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return PROVIDER_ERROR;
        }
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gps && !network) {
            return PROVIDER_DISABLED;
        }
        if (!gps && !Utils.isInternetConnected(context)) {
            return PROVIDER_NO_NETWORK;
        }
        return network ? PROVIDER_OK : PROVIDER_GPS_ONLY;
    }

    public static void showLocationSettings(Context context) {
        open(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public static void showWirelessSetttings(Context context) {
        open(context, Settings.ACTION_WIRELESS_SETTINGS);
    }

    private static void open(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
