/*
 * Handles a dialog's negative button by only cancelling the dialog; the stored fragment is kept
 * but never read here.
 */
package vn.briveren.ott.view.fragment;

import android.content.DialogInterface;

class LocationSharingCancelListener implements DialogInterface.OnClickListener {

    final SlideMenuFragment fragment;

    LocationSharingCancelListener(SlideMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

    }
}
