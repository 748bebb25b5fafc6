package vn.briveren.ott.jobs.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.protobuf.MessageLite;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import vn.briveren.ott.host.OtherDevice;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;

/** Steps of the contact jobs: another device of a user (server.call), and what a screen shows. */
final class Steps {

	private Steps() {
	}

	/** Signs in through the app's screens and waits until the app is online (TCP login done). */
	static HomeActivity signIn(Host host, String phone, String password) {
		HomeActivity home = host.signIn(phone, password);
		host.until(() -> SessionManager.getInstance().getState() == SessionManager.State.Online, 20000);
		return home;
	}

	/** Shows the home screen's tab at this position (2 contacts, 4 more). */
	static void tab(Host host, HomeActivity home, int position) {
		((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(position);
		host.run(300);
	}

	/** Types into the home screen's search (an empty query closes the search). */
	static void search(Host host, HomeActivity home, String query) {
		MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(Menu.FIRST);
		if (query.isEmpty()) {
			item.collapseActionView();
		} else {
			item.expandActionView();
			((SearchView) item.getActionView()).setQuery(query, false);
		}
		host.step();
	}

	/** Runs an operation as the user of tel on another device; fails unless the server answers OK. */
	static CommModel.Reply call(Host host, String tel, int protocol, MessageLite request) throws Exception {
		return OtherDevice.call(host.server, tel, protocol, request);
	}

	static void addContact(Host host, String tel, String contactTel, String name) throws Exception {
		call(host, tel, 202, CommContact.AddContact.Request.newBuilder().setTel(contactTel).setName(name).build());
	}

	/** The contact book of tel on the server: number -> name. */
	static Map<String, String> contacts(Host host, String tel) throws Exception {
		Map<String, String> book = new LinkedHashMap<>();
		for (CommModel.Contact c : call(host, tel, 200, CommContact.ListContacts.Request.getDefaultInstance())
				.getExtension(CommContact.ListContacts.iD).getContactsList()) {
			book.put(c.getTel(), c.getName());
		}
		return book;
	}

	/** The numbers tel has blocked, as the server lists them. */
	static String blocked(Host host, String tel) throws Exception {
		StringBuilder out = new StringBuilder();
		for (CommModel.Contact c : call(host, tel, 210, CommContact.ListBlockedContacts.Request.getDefaultInstance())
				.getExtension(CommContact.ListBlockedContacts.iD).getContactsList()) {
			out.append(out.length() > 0 ? " " : "").append(c.getTel());
		}
		return out.toString();
	}

	/** Where the phone is: the platform's location providers report this fix. */
	static void placePhone(double lat, double lon) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	/**
	 * Lets the app run, the top screen drawn frame by frame as a phone's display does (Robolectric
	 * draws nothing by itself, so animations driven by drawing, such as a drawer sliding, would not
	 * run), until the condition holds.
	 */
	static void frames(Host host, BooleanSupplier until) {
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		host.until(() -> {
			host.top().getWindow().getDecorView().draw(new Canvas(bitmap));
			return until.getAsBoolean();
		}, 10000);
	}

	/** Whether the top screen shows this text. */
	static boolean shows(Host host, String text) {
		return text(host.top().getWindow().getDecorView(), text) != null;
	}

	/** The view showing exactly this text under root, or null. */
	static TextView text(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row of the top screen that shows this text, once it shows. */
	static View row(Host host, String text) {
		View[] row = new View[1];
		try {
			host.until(() -> {
				View view = text(host.top().getWindow().getDecorView(), text);
				while (view != null && !(view.getParent() instanceof AdapterView)) {
					view = view.getParent() instanceof View ? (View) view.getParent() : null;
				}
				return (row[0] = view) != null;
			}, 10000);
		} catch (AssertionError e) {
			throw new AssertionError("no row \"" + text + "\" on\n" + host.describe());
		}
		return row[0];
	}

	/** Taps the list row that shows this text. */
	static void tapRow(Host host, String text) {
		View row = row(host, text);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.step();
	}

	/** Taps what shows the label inside the row that shows text (a row's swipe menu item, ...). */
	static void tapInRow(Host host, String text, String label) {
		TextView view = text(row(host, text), label);
		if (view == null || !view.performClick()) {
			throw new AssertionError("no \"" + label + "\" in the row of " + text);
		}
		host.step();
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog with this tag. */
	static void answer(Host host, String tag, int button) {
		DialogFragment dialog = dialog(host, tag);
		if (dialog == null) {
			throw new AssertionError("no dialog " + tag + " on\n" + host.describe());
		}
		((AlertDialog) dialog.getDialog()).getButton(button).performClick();
		host.step();
	}

	/** The dialog with this tag shown by the top screen or one of its fragments, or null. */
	static DialogFragment dialog(Host host, String tag) {
		return dialog(((FragmentActivity) host.top()).getSupportFragmentManager(), tag);
	}

	private static DialogFragment dialog(FragmentManager manager, String tag) {
		for (Fragment f : manager.getFragments()) {
			DialogFragment found = f instanceof DialogFragment && tag.equals(f.getTag()) ? (DialogFragment) f
					: dialog(f.getChildFragmentManager(), tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
