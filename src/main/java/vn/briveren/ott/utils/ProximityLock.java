package vn.briveren.ott.utils;

import android.os.PowerManager;

/**
 * Turns the screen off while the phone is held to the ear during a call.
 */
public class ProximityLock {

    private final PowerManager.WakeLock wakeLock;

    public ProximityLock(PowerManager powerManager) {
        wakeLock = powerManager != null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)
                ? powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ott:proximity") : null;
    }

    public synchronized void acquire() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
