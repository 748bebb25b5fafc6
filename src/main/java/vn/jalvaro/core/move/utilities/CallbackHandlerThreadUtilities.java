/*
 * A thread whose run() creates a Handler on the main looper. Callbacks posted through
 * getCallbackHandler therefore run on the main thread.
 */
package vn.jalvaro.core.move.utilities;

import android.os.Handler;
import android.os.Looper;

public class CallbackHandlerThreadUtilities extends Thread {

    private Handler mCallbackHandler;

    public CallbackHandlerThreadUtilities() {

    }

    @Override
    public void run() {
        mCallbackHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null until run() has executed on the started thread.
     */
    public Handler getCallbackHandler()
    {
        return mCallbackHandler;
    }
}
