package vn.briveren.ott.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import vn.briveren.ott.stubserver.StubServer;
import vn.briveren.ott.R;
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

	/** Lets the app run until the condition holds; fails after the timeout. */
	public void until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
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
			startService(service);
		}
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			stopService(service.getComponent());
		}
		for (Class<?> type : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(type).get()).isStoppedBySelf()) {
				services.remove(type).destroy();
			}
		}
		popFinished();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startService(Intent intent) {
		Class<?> type = classOf(intent.getComponent());
		ServiceController<? extends Service> controller = services.get(type);
		if (controller == null) {
			controller = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
			services.put(type, controller);
		}
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(ComponentName component) {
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
					bringBack(stack.get(i).newIntent(intent));
					return;
				}
			}
		}
		if (!stack.isEmpty()) {
			stopped.add(stack.get(stack.size() - 1).pause().stop());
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
				shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode, shadow.getResultCode(),
						shadow.getResultIntent());
			}
			popped = true;
		}
		if (popped && !stack.isEmpty()) {
			bringBack(stack.get(stack.size() - 1));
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
