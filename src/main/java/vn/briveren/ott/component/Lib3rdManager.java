/*
 * Component whose initialize calls loadLibrary. It also holds CrashlyticsTree, a Timber tree that
 * turns log calls at warning level and above into Crashlytics reports.
 */
package vn.briveren.ott.component;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import javax.annotation.Nullable;

import vn.jalvaro.core.move.Component;
import vn.jalvaro.core.move.utilities.Timber;

@SuppressWarnings("ALL")
public class Lib3rdManager extends Component {
    private Context context;

    public Lib3rdManager(Context context) {
        this.context = context;
    }

    public static Lib3rdManager getInstance() {
        return getInstance(Lib3rdManager.class);
    }

    @Override
    protected void initialize() {
        loadLibrary();
    }

    @Override
    protected void start() {

    }

    @Override
    protected void stop() {

    }



    public static class CrashlyticsTree extends Timber.Tree {
        private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
        private static final String CRASHLYTICS_KEY_TAG = "tag";
        private static final String CRASHLYTICS_KEY_MESSAGE = "message";

        /**
         * VERBOSE, DEBUG and INFO are dropped, while WARN, ERROR and ASSERT go through. The
         * priority, tag and message are set as Crashlytics keys before the report is logged, so
         * they travel with it.
         */
        @Override protected void log(int priority, @Nullable String tag, @Nullable String message,
                @Nullable Throwable throwable) {
            // Only warnings and above are reported
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return;
            }
            Crashlytics.setInt(CRASHLYTICS_KEY_PRIORITY, priority);
            Crashlytics.setString(CRASHLYTICS_KEY_TAG, tag);
            Crashlytics.setString(CRASHLYTICS_KEY_MESSAGE, message);

            if (throwable == null) {
                // Without a throwable, the message is wrapped in a new Exception so that the log
                // call still produces a non-fatal report.
                Crashlytics.logException(new Exception(message));
            } else {
                Crashlytics.logException(throwable);
            }
        }
    }

    public synchronized void loadLibrary() {
    }
}
