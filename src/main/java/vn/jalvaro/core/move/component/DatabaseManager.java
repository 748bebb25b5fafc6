package vn.jalvaro.core.move.component;

import vn.jalvaro.core.move.Component;

/**
 * Registered with the other components; the app's data lives in SqlDatabaseManager and
 * AppContentProvider, so this one has nothing to do.
 */
public class DatabaseManager extends Component {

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
