// Stand-in for com.google.android.gms.location.places.ui.PlacePicker, Play services' place picker
// UI (not served by any registry here): IntentBuilder makes the picker's intent (action
// "com.google.android.gms.location.places.ui.PICK_PLACE"), and getPlace reads the place from the
// result intent the picker returns, with the extras "name", "address" (strings) and "lat", "lng"
// (doubles).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra("lat") || !data.hasExtra("lng")) {
            return null;
        }
        String name = data.getStringExtra("name");
        String address = data.getStringExtra("address");
        return new Place(name != null ? name : "", address != null ? address : "",
                new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0)));
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }
}
