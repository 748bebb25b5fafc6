package vn.briveren.ott.jobs.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ExtensionRegistry;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.CheckAccountActivity;

/** Steps the account jobs share: the phone-number screen, lists, dialogs, what the app says. */
final class Steps {

	private Steps() {
	}

	/** Types a number on the phone-number screen and continues; returns the screen that follows. */
	static <T extends Activity> T check(Host host, String phone, Class<T> next) {
		if (host.top() == null) {
			host.launch();
		}
		Activity check = host.waitFor(CheckAccountActivity.class, 20000);
		host.type(check, R.id.phone_number, phone);
		host.click(check, R.id.continue_);
		return host.waitFor(next, 20000);
	}

	/** Clicks row `position` of a list (its header, if any, is row 0). */
	static void row(Host host, Activity screen, int listId, int position) {
		ListView list = screen.findViewById(listId);
		list.performItemClick(null, position, position);
		host.step();
	}

	/** The latest dialog, once it shows. */
	static Dialog dialog(Host host) {
		host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the latest dialog; returns its text. */
	static String press(Host host, int button) {
		// a progress dialog may show first, while the app waits for the server
		host.until(() -> dialog(host) instanceof AlertDialog, 20000);
		AlertDialog d = (AlertDialog) dialog(host);
		String text = texts(d.getWindow().getDecorView(), new StringBuilder()).toString();
		host.run(600); // the confirm dialogs ignore a press within 500 ms of the last
		d.getButton(button).performClick();
		host.step();
		return text;
	}

	/** Chooses an item of the latest list dialog. */
	static void choose(Host host, int item) {
		shadowOf((AlertDialog) dialog(host)).clickOnItem(item);
		host.step();
	}

	/** Waits until the app says the text: on screen (a snackbar, a label) or in a toast. */
	static void says(Host host, String text) {
		host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()) || host.describe().contains(text), 20000);
	}

	/** Waits until the side menu (drawn, closed or open) shows the text, e.g. the user's name. */
	static void menuShows(Host host, String text) {
		host.until(() -> host.top() != null && host.top().findViewById(R.id.home_drawer) != null
				&& texts(host.top().findViewById(R.id.home_drawer), new StringBuilder()).indexOf(text) >= 0, 20000);
	}

	static String string(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	/** Ends the app's screens and starts it again from the launcher, as after a restart. */
	static void restart(Host host) {
		while (host.top() != null) {
			host.top().finish();
			host.step();
		}
		host.launch();
	}

	static StringBuilder texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Signs in on the server as another device of the user (platform 3 = web, 2 = Android). */
	static CommModel.Reply otherDevice(Host host, String tel, String password, String device) throws Exception {
		return reply(host.server.call(tel, 101, CommProfile.Authenticate.Request.newBuilder().setUid(tel)
				.setPassword(password).setPlatform(2).setDeviceName(device).setPlatformName("Phone")
				.setPlatformVersion("9").build().toByteArray()));
	}

	/** The device names of the user's sessions on the server. */
	static String sessions(Host host, String tel) throws Exception {
		StringBuilder names = new StringBuilder();
		for (CommProfile.ListSessions.Session s : reply(host.server.call(tel, 117, new byte[0]))
				.getExtension(CommProfile.ListSessions.iD).getSessionsList()) {
			names.append(names.length() > 0 ? "," : "").append(s.getDeviceName());
		}
		return names.toString();
	}

	static CommModel.Reply reply(byte[] bytes) throws Exception {
		ExtensionRegistry registry = ExtensionRegistry.newInstance();
		CommProfile.registerAllExtensions(registry);
		return CommModel.Reply.parseFrom(bytes, registry);
	}
}
