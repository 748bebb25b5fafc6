package vn.briveren.ott.host;

import static android.content.Context.INPUT_METHOD_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import vn.briveren.ott.stubserver.StubServer;
import vn.briveren.ott.R;
import vn.briveren.ott.sip.SipStack;
import vn.briveren.ott.view.activity.CheckAccountActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.LoginActivity;
import vn.briveren.ott.view.activity.MainActivity;

/**
 * Plays the phone's part for the app under Robolectric, as Android would: launches MainActivity,
 * starts the activities and services that the app asks for, keeps the back stack, hands results
 * back to the caller, and lets the main looper run. Intents for other apps (camera, gallery, place
 * picker, ...) are answered by responders a test registers, else left unanswered.
 */
public class Host {

	public final StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();
	private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<String, Function<Intent, Intent>> responders = new HashMap<>();
	private final Map<ServiceConnection, Class<?>> bindings = new HashMap<>();
	private final List<Class<?>> startedServices = new ArrayList<>();
	private final Map<String, HandlerThread> processes = new HashMap<>();
	private boolean background;
	private final Set<ShadowActivity.PermissionsRequest> asked = Collections.newSetFromMap(new IdentityHashMap<>());
	private boolean allowPermissions = true;
	private int keyboard;
	private int startId;
	private long lastStep = System.currentTimeMillis();

	/** Starts the stand-in server in-process and points the app's HTTP root at it. */
	public Host() throws IOException {
		this(StubServer.start(0, 0));
	}

	public Host(StubServer server) {
		this.server = server;
		System.setProperty("ott.api.root", server.getApiRoot());
		startProviders();
		bindableServices();
		nameNetworks();
	}

	/** Whether the user allows (the default) or denies the permissions that the app asks for (those not granted before). */
	public void allowPermissions(boolean allow) {
		allowPermissions = allow;
	}

	/** The user's answer to a permission request of the top screen, as Android's dialog gives it. */
	private void answerPermissions() {
		Activity top = top();
		ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
		if (request == null || !asked.add(request)) {
			return;
		}
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED : app.checkSelfPermission(request.requestedPermissions[i]);
		}
		if (allowPermissions) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
		}
		top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/**
	 * The soft keyboard: while the app shows it, it covers the lower 40% of the display (the
	 * window's visible frame, as Robolectric reports it, is the display's size).
	 */
	private void keyboard() {
		Activity top = top();
		if (top == null) {
			return;
		}
		boolean shown = shadowOf((InputMethodManager) top.getSystemService(INPUT_METHOD_SERVICE)).isSoftInputVisible();
		Display display = ShadowDisplay.getDefaultDisplay();
		if (shown != (keyboard > 0)) {
			int height = display.getHeight() + keyboard;
			keyboard = shown ? height * 2 / 5 : 0;
			shadowOf(display).setHeight(height - keyboard);
			top.getWindow().getDecorView().requestLayout();
		}
	}

	/** As Android does when the app's process starts: creates the providers that the manifest declares. */
	private void startProviders() {
		try {
			for (ProviderInfo provider : app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
				Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
						.create(provider);
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * As Android binds a service by an action of its intent filter (with the app's package): the
	 * connection gets a binder whose first use creates the service, or takes the started one, and
	 * asks its onBind, as Android does before it calls onServiceConnected.
	 */
	private void bindableServices() {
		try {
			for (ServiceInfo info : app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
				ComponentName component = new ComponentName(info.packageName, info.name);
				for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(component)) {
					for (int i = 0; i < filter.countActions(); i++) {
						Intent intent = new Intent(filter.getAction(i)).setPackage(app.getPackageName());
						shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component,
								new ServiceBinder(classOf(component), intent));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Android names each network's type (NetworkInfo.getTypeName); Robolectric's carry no name. */
	private void nameNetworks() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
		}
	}

	/** The binder a bound connection holds: the service's own, from onBind, asked on first use. */
	private final class ServiceBinder extends Binder {
		private final Class<?> type;
		private final Intent intent;
		private ServiceController<? extends Service> boundTo;
		private IBinder binder;

		ServiceBinder(Class<?> type, Intent intent) {
			this.type = type;
			this.intent = intent;
		}

		private IBinder binder() {
			if (services.get(type) == null) {
				services.put(type, build(type, intent).create());
			}
			if (services.get(type) != boundTo) {
				boundTo = services.get(type);
				binder = boundTo.get().onBind(intent);
			}
			for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
				bindings.putIfAbsent(connection, type);
			}
			return binder;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			return binder().queryLocalInterface(descriptor);
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return binder().transact(code, data, reply, flags);
		}
	}

	/**
	 * A service declared in a process of its own (android:process) is built on a thread that plays
	 * that process's main thread, so that its handlers run there while the app's main thread waits.
	 */
	private ServiceController<? extends Service> build(Class<?> type, Intent intent) {
		String process = processOf(type);
		if (process == null) {
			return Robolectric.buildService(type.asSubclass(Service.class), intent);
		}
		HandlerThread thread = processes.computeIfAbsent(process, name -> {
			HandlerThread t = new HandlerThread(name);
			t.start();
			return t;
		});
		FutureTask<ServiceController<? extends Service>> task = new FutureTask<>(
				() -> Robolectric.buildService(type.asSubclass(Service.class), intent));
		new Handler(thread.getLooper()).post(task);
		try {
			return task.get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The process of its own that the manifest gives the service, or null (the app's own is named after its package). */
	private String processOf(Class<?> type) {
		try {
			String process = app.getPackageManager().getServiceInfo(new ComponentName(app, type), 0).processName;
			return process == null || process.equals(app.getPackageName()) ? null : process;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The app killed a process (Process.killProcess; under Robolectric all have the one pid): its
	 * processes of their own end. Their threads stop after the work in hand, dropping what they had
	 * queued, and their services are gone, so that a later start builds them anew. So is the SIP
	 * stack, the one singleton of the :sip process: kept, it would hand the state of the call that
	 * ended last (a disconnect that came after the screen's reset) to the next call's screen, which
	 * then closes as if that call had ended.
	 */
	private void endProcesses() {
		ShadowProcess.clearKilledProcesses();
		for (HandlerThread thread : processes.values()) {
			thread.quit();
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		processes.clear();
		ReflectionHelpers.setStaticField(SipStack.class, "instance", null);
		for (Class<?> type : new ArrayList<>(services.keySet())) {
			if (processOf(type) != null) {
				startedServices.remove(type);
				services.remove(type).destroy();
			}
		}
	}

	/** Launches the app from its launcher activity. */
	public Host launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, MainActivity.class));
		push(intent, -1);
		return this;
	}

	/**
	 * Signs a user of the stand-in in through the app's own screens: the phone-number screen, then
	 * the password screen, until the home screen shows. The user must exist on the server.
	 */
	public HomeActivity signIn(String phone, String password) {
		if (top() == null) {
			launch();
		}
		Activity check = waitFor(CheckAccountActivity.class, 20000);
		type(check, R.id.phone_number, phone);
		click(check, R.id.continue_);
		Activity login = waitFor(LoginActivity.class, 20000);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return waitFor(HomeActivity.class, 20000);
	}

	public void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
		step();
	}

	public void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick()) {
			throw new AssertionError("nothing handles a click on " + activity.getResources().getResourceEntryName(id));
		}
		step();
	}

	/** Answers the intents of another app with this action: the function gives the result data. */
	public void respond(String action, Function<Intent, Intent> responder) {
		responders.put(action, responder);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> type, long timeoutMs) {
		until(() -> type.isInstance(top()), timeoutMs);
		return (T) top();
	}

	/**
	 * Lets the app run until the condition holds; fails after three times the timeout (the timeouts
	 * are those of a quiet machine, and CI runs several app processes at once).
	 */
	public void until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + 3 * timeoutMs;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; top activity: " + top() + "\n" + describe());
			}
			sleep(20);
		}
	}

	/** Lets the app run for a while. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	public <T extends Service> T service(Class<T> type) {
		ServiceController<? extends Service> controller = services.get(type);
		return controller == null ? null : type.cast(controller.get());
	}

	/**
	 * One turn of the host: the main looper (its clock follows real time, as on a phone), started
	 * activities and services, finished activities.
	 */
	public void step() {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
		lastStep = now;
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
			push(started.intent, started.requestCode);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent() != null) { // a bind by action is listed too
				startService(service);
			}
		}
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			stopService(service.getComponent());
		}
		if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
			endProcesses();
		}
		for (ServiceConnection connection : shadowOf(app).getUnboundServiceConnections()) {
			Class<?> type = bindings.remove(connection);
			if (type != null && services.containsKey(type) && !bindings.containsValue(type)) {
				services.get(type).get().onUnbind(services.get(type).getIntent());
			}
		}
		for (Class<?> type : new ArrayList<>(services.keySet())) {
			if ((shadowOf(services.get(type).get()).isStoppedBySelf() || !startedServices.contains(type))
					&& !bindings.containsValue(type)) {
				startedServices.remove(type);
				services.remove(type).destroy();
			}
		}
		popFinished();
		answerPermissions();
		keyboard();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startService(Intent intent) {
		Class<?> type = classOf(intent.getComponent());
		ServiceController<? extends Service> controller = services.get(type);
		if (controller == null) {
			controller = build(type, intent).create();
			services.put(type, controller);
		}
		if (!startedServices.contains(type)) {
			startedServices.add(type);
		}
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(ComponentName component) {
		startedServices.remove(classOf(component));
		ServiceController<? extends Service> controller = services.remove(classOf(component));
		if (controller != null) {
			controller.destroy();
		}
	}

	private void push(Intent intent, int requestCode) {
		if (intent.getComponent() == null) {
			answerOtherApp(intent, requestCode);
			return;
		}
		background = false;
		Class<? extends Activity> type = classOf(intent.getComponent()).asSubclass(Activity.class);
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			while (!stack.isEmpty()) {
				destroy(stack.remove(stack.size() - 1));
			}
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == type) {
					while (stack.size() > i + 1) {
						destroy(stack.remove(stack.size() - 1));
					}
					if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
						bringBack(stack.get(i).newIntent(intent));
						return;
					}
					// without SINGLE_TOP Android finishes that (standard) activity and starts it anew
					requestCodes.remove(stack.get(i));
					destroy(stack.remove(i));
					break;
				}
			}
		}
		if (!stack.isEmpty() && !stopped.contains(stack.get(stack.size() - 1))) {
			stop(stack.get(stack.size() - 1));
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		stack.add(controller);
		requestCodes.put(controller, requestCode);
		controller.setup();
	}

	private void answerOtherApp(Intent intent, int requestCode) {
		Function<Intent, Intent> responder = responders.get(intent.getAction());
		Activity caller = top();
		if (responder == null || caller == null) {
			return;
		}
		Intent data = responder.apply(intent);
		if (requestCode >= 0) {
			shadowOf(caller).callOnActivityResult(requestCode,
					data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		}
	}

	private void popFinished() {
		boolean popped = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (!controller.get().isFinishing()) {
				continue;
			}
			stack.remove(i);
			Activity finished = controller.get();
			int requestCode = requestCodes.remove(controller);
			destroy(controller);
			if (requestCode >= 0 && i > 0) {
				ShadowActivity shadow = shadowOf(finished);
				// As Android: a caller coming back to the front is started again, gets the result, then resumes.
				ActivityController<? extends Activity> caller = stack.get(i - 1);
				boolean front = i == stack.size() && !background && stopped.remove(caller);
				if (front) {
					caller.restart();
				}
				shadowOf(caller.get()).callOnActivityResult(requestCode, shadow.getResultCode(),
						shadow.getResultIntent());
				if (front) {
					caller.resume();
				}
			}
			popped = true;
		}
		if (popped && !stack.isEmpty() && !background) {
			bringBack(stack.get(stack.size() - 1));
		}
	}

	/** The home button: the app's screen goes to the background (paused, stopped); the app runs on. */
	public void home() {
		background = true;
		if (!stack.isEmpty() && !stopped.contains(stack.get(stack.size() - 1))) {
			stop(stack.get(stack.size() - 1));
		}
		step();
	}

	/** As Android stops a screen that leaves the foreground: one started with NO_HISTORY finishes. */
	private void stop(ActivityController<? extends Activity> controller) {
		stopped.add(controller.pause().stop());
		if ((controller.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
			controller.get().finish();
		}
	}

	private void bringBack(ActivityController<? extends Activity> controller) {
		if (stopped.remove(controller)) {
			controller.restart().resume();
		}
	}

	private void destroy(ActivityController<? extends Activity> controller) {
		if (!stopped.remove(controller)) {
			controller.pause().stop();
		}
		controller.destroy();
	}

	private static Class<?> classOf(ComponentName component) {
		try {
			return Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError("no class for " + component, e);
		}
	}

	/** The texts that the top screen shows, one per line. */
	public String describe() {
		Activity top = top();
		if (top == null) {
			return "(no screen)";
		}
		StringBuilder out = new StringBuilder(top.getClass().getSimpleName()).append('\n');
		collectTexts(top.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			if (text != null && text.length() > 0) {
				out.append("  ").append(text).append('\n');
			} else if (hint != null && hint.length() > 0) {
				out.append("  [").append(hint).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the top screen into a PNG file. */
	public File screenshot(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	public void stop() {
		while (!stack.isEmpty()) {
			destroy(stack.remove(stack.size() - 1));
		}
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		for (HandlerThread thread : processes.values()) {
			thread.quit();
		}
		server.stop();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
