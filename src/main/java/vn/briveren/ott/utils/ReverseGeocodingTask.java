/*
 * Turns a latitude and longitude into an address text off the main thread. doInBackground asks the
 * platform Geocoder for one result and joins its address lines with commas. onPostExecute then
 * passes the point and text to the listener, or calls onCancel when no text came back.
 */
package vn.briveren.ott.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

import vn.briveren.ott.AppLog;
import vn.jalvaro.core.move.asynchronous.InAppTask;

/**
 * Looks up the address of a point in the background; the listener hears on the main thread.
 */
public class ReverseGeocodingTask extends InAppTask<Void, Void, String> {

    public interface ReverseGeocodingTaskListener {
        void onComplete(LatLng location, String address);

        void onCancel();
    }

    private final Context context;
    private final double latitude;
    private final double longitude;
    private final ReverseGeocodingTaskListener listener;

    public ReverseGeocodingTask(Context context, double latitude, double longitude, ReverseGeocodingTaskListener listener) {
        // Only the application context is kept, so the task does not hold the caller's activity
        // while the lookup runs.
        this.context = context.getApplicationContext();
        this.latitude = latitude;
        this.longitude = longitude;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // With no geocoder back end on the device, the lookup is skipped and the listener gets
        // onCancel.
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder builder = new StringBuilder();
            // getMaxAddressLineIndex is the last index, so the bound is inclusive; when it is -1
            // the loop adds nothing and an empty string is returned, which still reaches
            // onComplete.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(address.getAddressLine(i));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure, such as an I/O error from the lookup service, is logged and ends in
            // onCancel.
            AppLog.tagApp().detailError("geocoding", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String address) {
        if (listener == null) {
            return;
        }
        if (address == null) {
            listener.onCancel();
        } else {
            listener.onComplete(new LatLng(latitude, longitude), address);
        }
    }
}
