package vn.briveren.ott.utils;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesUtils {

    private static final int REQUEST_RESOLVE = 9000;

    /**
     * True when Google Play services can be used; otherwise the system dialog that fixes it is
     * shown when there is one.
     */
    public static boolean checkGooglePlaySevices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            return true;
        }
        if (availability.isUserResolvableError(code)) {
            Dialog dialog = availability.getErrorDialog(activity, code, REQUEST_RESOLVE);
            if (dialog != null) {
                dialog.show();
            }
        }
        return false;
    }
}
