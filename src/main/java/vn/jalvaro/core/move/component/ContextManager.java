/*
 * Holds the Context given at construction and hands it out through the instance registered with
 * Component; its lifecycle hooks do nothing.
 */
package vn.jalvaro.core.move.component;

import android.content.Context;

import vn.jalvaro.core.move.Component;

/**
 * Keeps the context the components were registered with.
 */
public class ContextManager extends Component {

    /**
     * Set only by the constructor; initialize, start and stop leave it unchanged.
     */
    private Context context;

    public ContextManager(Context context) {
        this.context = context;
    }

    public static ContextManager getInstance() {
        return getInstance(ContextManager.class);
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void start() {
    }

    @Override
    protected void stop() {
    }
}
