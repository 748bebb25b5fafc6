package vn.jalvaro.core.move.asynchronous;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work with its result delivered on the main thread, in the manner of AsyncTask:
 * doInBackground runs on the chosen executor, then onPostExecute on the main thread.
 */
public abstract class InAppTask<Params, Progress, Result> {

    /** Parallel pool for independent work. */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(factory("#InAppTask pool"));
    /** One task at a time, in order (the default of execute()). */
    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(factory("#InAppTask serial"));
    /** One thread for chat list rows. */
    public static final Executor CHAT_THREAD_EXECUTOR = Executors.newSingleThreadExecutor(factory("#InAppTask chat"));
    /** Four threads. */
    public static final Executor QUAD_THREAD_EXECUTOR = Executors.newFixedThreadPool(4, factory("#InAppTask quad"));

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + " " + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final InAppTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final InAppTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
