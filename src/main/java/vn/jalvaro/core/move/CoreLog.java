/*
 * Hands out a Timber tree tagged VT_CORE for core-level log lines.
 */
package vn.jalvaro.core.move;

import vn.jalvaro.core.move.utilities.Timber;

public class CoreLog extends Timber {

    private static final String TAG_CORE = "VT_CORE";

    public static Timber.Tree tagCore() {
        return tag(TAG_CORE);
    }
}
