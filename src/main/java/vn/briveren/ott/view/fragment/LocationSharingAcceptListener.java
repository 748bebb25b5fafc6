/*
 * Handles a dialog's positive button by opening NearbyActivity from the owning SlideMenuFragment's
 * activity and then cancelling the dialog.
 */
package vn.briveren.ott.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import vn.briveren.ott.view.activity.NearbyActivity;

class LocationSharingAcceptListener implements DialogInterface.OnClickListener {

    final SlideMenuFragment fragment;

    LocationSharingAcceptListener(SlideMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent locationSharing = new Intent(fragment.getActivity(), NearbyActivity.class);
        // CLEAR_TOP reuses an existing NearbyActivity in the task by finishing the activities
        // above it, and NEW_TASK is set alongside it.
        locationSharing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        locationSharing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(locationSharing);
        dialog.cancel();
    }
}
