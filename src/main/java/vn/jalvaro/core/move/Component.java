package vn.jalvaro.core.move;

public abstract class Component {

    protected abstract void initialize();

    protected abstract void start();

    protected abstract void stop();

    /**
     * Return the instance of a component.
     *
     * @param componentType The component type we want to retrieve
     *
     * @param <T> The type of the component to be retrieved
     */
    public static <T extends Component> T getInstance(Class<T> componentType) {
        // Returns null when no component of exactly this class was registered with the Engine.
        return Engine.getInstance().getComponent(componentType);
    }

}
