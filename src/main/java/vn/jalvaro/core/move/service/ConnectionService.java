/*
 * Keeps a TCP connection and login alive while SessionManager reports a connected session. The
 * static start, restart and stop methods all send start intents, which onStartCommand turns into a
 * LOGIN thread, a RELOGIN thread or shutdown, always aborting the previous thread first. onCreate
 * puts a connection subscriber on the app bus for reconnect and abort events, plus login and
 * request subscribers that PubSubStore keeps so they can later be unregistered. The
 * tcpConnectThread field is the state they share: request events write through it, and
 * abortConnection clears it.
 */
package vn.jalvaro.core.move.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.greenrobot.eventbus.Subscribe;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.LoadLibraryThirdParty;
import vn.briveren.ott.component.RegistrationManager;
import vn.briveren.ott.component.SessionManager;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.connection.InternetConnectionManager;
import vn.jalvaro.core.move.component.connection.PingPong;
import vn.jalvaro.core.move.component.connection.TcpConnectThread;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;
import vn.jalvaro.core.move.component.pubsub.PubSubStore;
import vn.jalvaro.core.move.component.pubsub.event.LoginErrorEvent;
import vn.jalvaro.core.move.component.pubsub.event.LoginEvent;
import vn.jalvaro.core.move.component.pubsub.event.ReLoginEvent;
import vn.jalvaro.core.move.component.pubsub.event.TcpAbortConnectionEvent;
import vn.jalvaro.core.move.component.pubsub.event.TcpReconnectEvent;
import vn.jalvaro.core.move.component.pubsub.event.TcpRequestEvent;
import vn.jalvaro.core.move.component.pubsub.subscriber.TcpConnectionSubscriber;
import vn.jalvaro.core.move.component.pubsub.subscriber.TcpLoginSubscriber;
import vn.jalvaro.core.move.component.pubsub.subscriber.TcpRequestSubscriber;

/**
 * Service này hoạt động nhằm mục đích duy trì, kết nối - đăng nhập đến server, và xử lý tự động reconnect - relogin khi cần
 * <b>Nếu hủy service này thì kết nối đăng nhập server sẽ bị ngắt</b>
 */
public class ConnectionService extends Service {

    /**
     * Actions travel as boolean extra keys; onStartCommand checks only for ACTION_STOP and
     * ACTION_RECONNECT, so any other intent, one carrying ACTION_LOGIN included, opens a LOGIN
     * connection.
     */
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_RECONNECT = "reconnect";
    public static final String ACTION_STOP = "stop";

    /**
     * The one live TCP thread: set by onStartCommand and tryToReconnect, cleared by
     * abortConnection, and read by the request handler, which drops requests while it is null.
     */
    private TcpConnectThread tcpConnectThread;

    /**
     * Skips the intent when CheckService already sees the service running, because a new start
     * intent would abort and rebuild the current connection.
     */
    public static void start(Context context) {
        // Check the running state and do not start redundant the running service
        if (CheckService.isConnectionServiceRunning(context)) {
            AppLog.tagConnection().detailWarning("Connection service started");
        } else {
            AppLog.tagConnection().detailInfo("Connection service start");
            Intent startIntent = new Intent(context, ConnectionService.class);
            startIntent.putExtra(ACTION_LOGIN, true);
            context.startService(startIntent);
        }
    }


    /**
     * Unlike start, sends its intent even when the service is running; onStartCommand then aborts
     * the current thread and opens a RELOGIN one if the session reports connected.
     */
    public static void restart(Context context) {
        AppLog.tagConnection().i("Connection service reconnect");
        Intent startIntent = new Intent(context, ConnectionService.class);
        startIntent.putExtra(ACTION_RECONNECT, true);
        context.startService(startIntent);
    }

    /**
     * Sent as a start intent so it goes through onStartCommand, whose stop paths unregister the
     * login and request subscribers before stopSelf.
     */
    public static void stop(Context context) {
        AppLog.tagConnection().i("Connection service stop");
        Intent stopIntent = new Intent(context, ConnectionService.class);
        stopIntent.putExtra(ACTION_STOP, true);
        context.startService(stopIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RegistrationManager.registerComponents(getBaseContext());

        AppLog.tagConnection().i("Connection service created. Register subscriber");

        // We must unregister first
        AppBusManager.getInstance().unregister(PubSubStore.getInstance().getTcpConnectionSubscriber());
        // Unregistering and then clearing drops any connection subscriber left by an earlier
        // service instance, so reconnect and abort events reach only the one created below, bound
        // to this instance.
        PubSubStore.getInstance().unregisterTcpConnectionSubscriber();
        // Register for tcp connection
        AppBusManager.getInstance().register(PubSubStore.getInstance().registerTcpConnectionSubscriber(new TcpConnectionSubscriber() {
            @Subscribe
            public void handleReconnect(TcpReconnectEvent event) {
                AppLog.tagConnection().i("Connection service try to reconnect tcp");
                // This connection subscriber itself stays registered; tryToReconnect rebuilds only
                // the login and request subscribers.
                tryToReconnect();
            }

            @Subscribe
            public void handleAbortConnection(TcpAbortConnectionEvent event) {
                AppLog.tagConnection().i("Connection service abort tcp");
                abortConnection();
            }
        }));

        // Unregister all subscribers
        unregisterSubscribers();

        // Register all subscribers
        registerSubscribers();
    }

    /**
     * Callers run unregisterSubscribers first, as onCreate and tryToReconnect do, so earlier login
     * and request subscribers are not left on the bus beside these.
     */
    private final void registerSubscribers() {
        // Register for tcp login
        AppBusManager.getInstance().register(PubSubStore.getInstance().registerTcpLoginSubscriber(new TcpLoginSubscriber() {

            @Subscribe
            public void handleLogin(LoginEvent command) {
                // Only events reporting a connection trigger the login step; any other LoginEvent
                // is ignored.
                if (command.isConnected()) {
                    AppLog.tagConnection().i("handle connect success");
                    SessionManager.getInstance().shouldTcpLogin();
                }
            }

            @Subscribe
            public void handleReLogin(ReLoginEvent command) {
                AppLog.tagConnection().i("handle reconnect success");
                // The log line is written for every event, but relogin is requested only while
                // SessionManager.isStateConnected() returns true.
                if (SessionManager.getInstance().isStateConnected())
                    SessionManager.getInstance().shouldTcpReLogin();
            }

            @Subscribe
            public void handleLoginError(LoginErrorEvent command) {
            }

        }));

        // Register for tcp request
        AppBusManager.getInstance().register(PubSubStore.getInstance().registerTcpRequestSubscriber(new TcpRequestSubscriber() {

            @Subscribe
            public void handleSend(TcpRequestEvent command) {
                // A null thread means no connection exists, before the first start or after
                // abortConnection, so the request is logged and dropped, not queued.
                if (tcpConnectThread == null || command == null) {
                    AppLog.tagTcp().detailWarning("command null!!!");
                    return;
                }

                tcpConnectThread.processTcpWriteStream(command.getMessageId(), command.getMessageType(), command.getData());
            }

        }));
    }

    /**
     * Each pair removes the stored subscriber from the bus and then clears it in PubSubStore, so
     * the next register call starts from an empty slot; the connection subscriber is not touched.
     */
    private final void unregisterSubscribers() {
        // Unregister for tcp login
        AppBusManager.getInstance()
                .unregister(PubSubStore.getInstance().getTcpLoginSubscriber());
        PubSubStore.getInstance().unregisterTcpLoginSubscriber();
        // Unregister for tcp request
        AppBusManager.getInstance()
                .unregister(PubSubStore.getInstance().getTcpRequestSubscriber());
        PubSubStore.getInstance().unregisterTcpRequestSubscriber();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Load third party before use it
        LoadLibraryThirdParty.instance().load(getBaseContext());

        // Both branches abort any existing thread first, so repeated intents replace the
        // connection instead of running two threads; when the session is not connected, every
        // intent ends in abort, unregister and stopSelf.
        if (SessionManager.getInstance().isStateConnected()) {
            // abort pre connection
            abortConnection();

            // The system delivers a null intent when it recreates a START_STICKY service; the old
            // thread was just aborted and no new one starts, only the keep-alive alarm is ensured.
            if (intent == null) {
                // Start keep alive service
                KeepAliveService.actionStart(getBaseContext());
                // Still running on background
                return START_STICKY;
            }
            // Stop service if intent contain stop
            if (intent.hasExtra(ACTION_STOP)) {
                // Only login and request subscribers are removed; the connection subscriber stays
                // until onDestroy.
                unregisterSubscribers();
                // Stop the service
                stopSelf();
                return START_NOT_STICKY;
            }

            // Check reconnect
            AppLog.tagConnection().i("Start new connection service");
            // Example: an intent from restart() carries ACTION_RECONNECT and yields RELOGIN; one
            // from start() carries only ACTION_LOGIN and yields LOGIN.
            TcpConnectionManager.TcpAuthenticationState state = intent.hasExtra(ACTION_RECONNECT) ? TcpConnectionManager.TcpAuthenticationState.RELOGIN : TcpConnectionManager.TcpAuthenticationState.LOGIN;

            tcpConnectThread = new TcpConnectThread(getBaseContext(), state);
            tcpConnectThread.start();
            // Still running on background
            return START_STICKY;
        } else {
            // Abort connection
            abortConnection();
            // Unregister subscriber
            unregisterSubscribers();
            // Stop the service
            stopSelf();
            // In case we just want to destroy the service
            return START_NOT_STICKY;
        }
    }

    /**
     * Handles the reconnect event: tears down the thread, rebuilds the login and request
     * subscribers, then starts a RELOGIN thread only if the session still reports connected,
     * otherwise leaving the service up with no thread.
     */
    private void tryToReconnect() {
        // abort the current connection
        abortConnection();
        // unregister subscriber
        unregisterSubscribers();
        // register the subscriber back
        registerSubscribers();
        // re-login
        try {
            if (SessionManager.getInstance().isStateConnected()) {
                tcpConnectThread = new TcpConnectThread(getBaseContext(), TcpConnectionManager.TcpAuthenticationState.RELOGIN);
                tcpConnectThread.start();
            }
        } catch (Exception exx) {
            // Exceptions from creating or starting the thread are logged here and do not propagate
            // back to the bus caller.
            AppLog.tagTcp().e("Tcp re-connect exception : " + exx);
        }
    }

    /**
     * Kết thúc kết nối, đăng nhập ở TCP
     */
    public void abortConnection() {
        AppLog.tagConnection().i("abort connection");
        // cancel ping schedule
        PingPong.getInstance().cancelPing();

        InternetConnectionManager.getInstance().cancelWakelockAlarm();

        if (tcpConnectThread != null) {
            try {

                // Any exception from release or interrupt is ignored, so the field is still
                // cleared below.
                tcpConnectThread.release();
                tcpConnectThread.interrupt();

            } catch (Exception ex) {
            }
            // With the field cleared, the request handler drops requests and the next start
            // creates a fresh thread.
            tcpConnectThread = null;

        }

    }


    /**
     * Only the connection subscriber is removed here; the stop paths of onStartCommand and the
     * next onCreate handle the login and request subscribers.
     */
    @Override
    public void onDestroy() {
        // Remove the connection subscriber so a destroyed service no longer handles events
        AppBusManager.getInstance().unregister(PubSubStore.getInstance().getTcpConnectionSubscriber());
        PubSubStore.getInstance().unregisterTcpConnectionSubscriber();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by the start intents from start,
        // restart and stop.
        return null;
    }
}
