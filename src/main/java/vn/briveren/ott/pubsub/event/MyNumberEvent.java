/*
 * Carries a map from string keys to TempPhone values; the constructor keeps the caller's map
 * itself, replacing the empty default.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.lease.TempPhone;

public class MyNumberEvent {

    private Map<String, TempPhone> map = new HashMap<>();

    public MyNumberEvent(Map<String, TempPhone> map) {
        this.map = map;
    }

    public Map<String, TempPhone> getMap() {
        return map;
    }
}
