/*
 * Registers the app and core components with the Engine, then loads native libraries and
 * initializes and starts the engine. A static flag makes repeated calls skip all of this, so
 * components are never registered twice.
 */
package vn.briveren.ott.component;

import android.content.Context;

import vn.briveren.ott.NativeLibLoader;
import vn.jalvaro.core.move.Engine;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.ContextManager;
import vn.jalvaro.core.move.component.DatabaseManager;
import vn.jalvaro.core.move.component.HTTPManager;
import vn.jalvaro.core.move.component.OperationManager;
import vn.jalvaro.core.move.component.TCPManager;
import vn.jalvaro.core.move.component.connection.InternetConnectionManager;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;

public class RegistrationManager {

    /**
     * Static, so it lasts for the whole process. It becomes true after the first call and stays
     * true.
     */
    private static boolean isLoad;

    public static void registerComponents(Context context) {
        if (!isLoad) {
            // Components are registered in this order. All of them, including those reached
            // elsewhere through getInstance such as SessionManager and ContactManager, are
            // registered before the engine's initialize and start run.
            Engine.getInstance().registerComponent(new AppBusManager());
            Engine.getInstance().registerComponent(new AppPrefManager(context));
            Engine.getInstance().registerComponent(new AppResManager(context));

            Engine.getInstance().registerComponent(new EmoticonManager(context));
            Engine.getInstance().registerComponent(new CallManager(context));
            Engine.getInstance().registerComponent(new ViewManager(context));
            Engine.getInstance().registerComponent(new SqlDatabaseManager(context));
            Engine.getInstance().registerComponent(new Lib3rdManager(context));

            Engine.getInstance().registerComponent(new ContextManager(context));
            Engine.getInstance().registerComponent(new InternetConnectionManager(context));
            Engine.getInstance().registerComponent(new TcpConnectionManager());
            Engine.getInstance().registerComponent(new OperationManager());

            Engine.getInstance().registerComponent(new SessionManager());
            Engine.getInstance().registerComponent(new ContactManager());
            Engine.getInstance().registerComponent(new ChatManager());
            Engine.getInstance().registerComponent(new NotificationManager(context));

            Engine.getInstance().registerComponent(new TCPManager());
            Engine.getInstance().registerComponent(new HTTPManager());

            Engine.getInstance().registerComponent(new DatabaseManager());

            // Native libraries are loaded after registration but before the engine initializes, so
            // component initialization already has them loaded.
            NativeLibLoader.initNativeLibs(context);
            Engine.getInstance().initialize();
            Engine.getInstance().start();

        }

        // This is set outside the if, so it is true after any call.
        isLoad = true;
    }
}
