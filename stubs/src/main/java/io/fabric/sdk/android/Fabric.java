// Stand-in for io.fabric.sdk.android.Fabric, the crash reporting service's set-up (not served by
// any registry here): builds the settings and logs them through android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private final Crashlytics[] kits;
    private final boolean debuggable;

    private Fabric(Crashlytics[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /**
     * Only logs the kit count and the debuggable flag, then returns the same object; the real
     * Fabric.with also initializes and starts each kit.
     */
    public static Fabric with(Fabric fabric) {
        Log.i("Fabric", "started with " + fabric.kits.length + " kit(s), debuggable " + fabric.debuggable);
        return fabric;
    }

    public static class Builder {
        private Crashlytics[] kits = new Crashlytics[0];
        private boolean debuggable;

        public Builder(Context context) {
        }

        public Builder kits(Crashlytics... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, debuggable);
        }
    }
}
