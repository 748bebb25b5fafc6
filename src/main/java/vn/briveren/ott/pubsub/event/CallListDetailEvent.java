/*
 * Event wrapping a map of Call objects keyed by string; the constructor stores the caller's map
 * itself in place of the default empty one.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.Call;

public class CallListDetailEvent {
    private Map<String, Call> map = new HashMap<>();

    public CallListDetailEvent(Map<String, Call> map) {
        this.map = map;
    }

    public Map<String, Call> getMap() {
        return map;
    }
}
