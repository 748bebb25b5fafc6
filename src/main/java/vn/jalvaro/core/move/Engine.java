/*
 * Keeps one lazily created registry of components and drives them through their lifecycle.
 * initialize, start and stop each walk the components in registration order, and getComponent
 * returns the one registered under exactly the requested class.
 */
package vn.jalvaro.core.move;

import java.util.LinkedHashMap;
import java.util.Map;

public class Engine {

    private Map<Class, Component> mapComponent = new LinkedHashMap<>();

    private static Engine selfEngine;

    private Engine() {
    }

    public static Engine getInstance() {
        if (selfEngine == null) {
            selfEngine = new Engine();
        }
        return selfEngine;
    }

    public void initialize() {
        for (Component component : mapComponent.values()) {
            component.initialize();
        }
    }

    public void start() {
        for (Component component : mapComponent.values()) {
            component.start();
        }
    }

    public void stop() {
        for (Component component : mapComponent.values()) {
            component.stop();
        }
    }

    public void registerComponent(Component component) {
        // Keyed by the runtime class, so a second instance of the same class replaces the first
        // but keeps the first one's place in the iteration order.
        mapComponent.put(component.getClass(), component);
    }

    public <T extends Component> T getComponent(Class<T> componentType) {
        // A lookup under a superclass or interface finds no entry and returns null.
        return componentType.cast(mapComponent.get(componentType));
    }
}
