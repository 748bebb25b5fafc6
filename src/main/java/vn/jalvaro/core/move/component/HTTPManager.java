package vn.jalvaro.core.move.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vn.briveren.ott.core.operation.HTTPOperation;
import vn.jalvaro.core.move.Component;

/**
 * The HTTP operations in flight, by unique id. Engine.stop() (logout) stops them, so their
 * replies are not applied to the next session.
 */
public class HTTPManager extends Component {

    private final Map<Long, HTTPOperation> operations = new ConcurrentHashMap<>();

    public static HTTPManager getInstance() {
        return getInstance(HTTPManager.class);
    }

    public void add(HTTPOperation operation) {
        operations.put(operation.getUniqueID(), operation);
    }

    public void remove(long uniqueId) {
        operations.remove(uniqueId);
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void start() {
    }

    @Override
    protected void stop() {
        for (HTTPOperation operation : operations.values()) {
            operation.stop();
        }
        operations.clear();
    }
}
