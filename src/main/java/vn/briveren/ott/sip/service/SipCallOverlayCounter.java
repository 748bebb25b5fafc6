/*
 * Counts started screens in one process-wide instance and hides the SIP overlay while any is
 * started, showing it again when the count reaches zero. Each onStart needs a matching onStop.
 */
package vn.briveren.ott.sip.service;

import android.app.Activity;

public class SipCallOverlayCounter {

    private static SipCallOverlayCounter instance;
    private int counter = 0;
    private Activity activity;

    private SipCallOverlayCounter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first caller's activity is kept for every later call, and later arguments are ignored.
     */
    public static SipCallOverlayCounter getInstance(Activity activity) {
        if (instance == null) instance = new SipCallOverlayCounter(activity);
        return instance;
    }

    public synchronized void onStart() {
        if (instance == null) return;
        counter++;
        updateOverlayVisibility();
    }

    public synchronized void onStop() {
        if (instance == null) return;
        // Never goes below zero, so an unmatched onStop still leaves the overlay shown.
        if (counter > 0) counter--;
        updateOverlayVisibility();
    }

    public synchronized void updateOverlayVisibility() {
        if (counter > 0) SipService.hideSipOverlay(activity);
        else SipService.showSipOverlay(activity);
    }
}
