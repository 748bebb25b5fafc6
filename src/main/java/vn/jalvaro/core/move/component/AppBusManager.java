package vn.jalvaro.core.move.component;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import vn.jalvaro.core.move.Component;

/**
 * The application's event bus. One EventBus per process: instance() works before the Engine has
 * registered any component, and getInstance() reaches the same bus afterwards, so subscribers
 * registered early stay registered (also across Engine.stop()/start()).
 */
public class AppBusManager extends Component {

    private static final EventBus BUS = EventBus.builder()
            .addIndex(new AccessibleIndex())
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .installDefaultEventBus(); // the app also posts through EventBus.getDefault()

    private static AppBusManager instance;

    /**
     * Most subscribers are anonymous, so non-public, classes. This index hands EventBus their
     * public @Subscribe methods made accessible, so that invoking them does not depend on the
     * runtime letting the bus call into a non-public class.
     */
    private static class AccessibleIndex implements SubscriberInfoIndex {
        @Override
        public SubscriberInfo getSubscriberInfo(final Class<?> subscriberClass) {
            final List<SubscriberMethod> methods = new ArrayList<>();
            for (Method method : subscriberClass.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                int modifiers = method.getModifiers();
                if (subscribe == null || !Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)
                        || method.isBridge() || method.isSynthetic() || method.getParameterTypes().length != 1) {
                    continue;
                }
                method.setAccessible(true);
                methods.add(new SubscriberMethod(method, method.getParameterTypes()[0],
                        subscribe.threadMode(), subscribe.priority(), subscribe.sticky()));
            }
            return new SubscriberInfo() {
                @Override
                public Class<?> getSubscriberClass() {
                    return subscriberClass;
                }

                @Override
                public SubscriberMethod[] getSubscriberMethods() {
                    return methods.toArray(new SubscriberMethod[methods.size()]);
                }

                @Override
                public SubscriberInfo getSuperSubscriberInfo() {
                    return null;
                }

                @Override
                public boolean shouldCheckSuperclass() {
                    return true;
                }
            };
        }
    }

    public static synchronized AppBusManager instance() {
        if (instance == null) {
            instance = new AppBusManager();
        }
        return instance;
    }

    public static AppBusManager getInstance() {
        AppBusManager registered = getInstance(AppBusManager.class);
        return registered != null ? registered : instance();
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

    public void post(Object event) {
        BUS.post(event);
    }

    public void postSticky(Object event) {
        BUS.postSticky(event);
    }

    /**
     * Registering a subscriber that is already registered does nothing.
     */
    public void register(Object subscriber) {
        if (subscriber != null && !BUS.isRegistered(subscriber)) {
            BUS.register(subscriber);
        }
    }

    /**
     * A null or unregistered subscriber is ignored.
     */
    public void unregister(Object subscriber) {
        if (subscriber != null && BUS.isRegistered(subscriber)) {
            BUS.unregister(subscriber);
        }
    }
}
