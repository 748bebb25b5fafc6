package vn.briveren.ott.jobs.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.MessageLite;

import org.robolectric.shadows.ShadowDialog;

import vn.briveren.ott.host.OtherDevice;
import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.utils.widget.PagerSlidingTabStrip;
import vn.briveren.ott.view.activity.HomeActivity;

/** Steps the "me" jobs share: a signed-in user, the side menu, the home tabs, dialogs. */
final class Steps {

	static final String PHONE = "0912345678", TEL = "84912345678";

	private Steps() {
	}

	/** A host with the user "Lan" (+84912345678, password secret1) signed in at the home screen. */
	static Host signedIn() throws Exception {
		Host host = new Host();
		host.server.addUser(PHONE, "Lan", "secret1");
		host.signIn(PHONE, "secret1");
		host.until(() -> host.describe().contains("Chats"), 20000);
		return host;
	}

	/** Opens the side menu's row (SlideMenuFragment.MENU_*; 0 = the profile header). */
	static <T extends Activity> T menu(Host host, int row, Class<T> screen) {
		HomeActivity home = host.waitFor(HomeActivity.class, 20000);
		((DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(GravityCompat.START);
		host.run(300);
		ListView list = home.findViewById(R.id.slide_menu_list);
		if (row == 0) {
			list.getChildAt(0).performClick();
		} else {
			list.performItemClick(list.getChildAt(row), row, row);
		}
		return host.waitFor(screen, 20000);
	}

	/** Shows the home screen's tab (0 chats, 1 calls, 2 contacts, 3 numbers). */
	static HomeActivity tab(Host host, int index) {
		HomeActivity home = host.waitFor(HomeActivity.class, 20000);
		((PagerSlidingTabStrip) home.findViewById(R.id.home_tabs)).getTabView(index).performClick();
		host.until(() -> ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem() == index, 20000);
		return home;
	}

	/** Waits until the top screen shows the text (a label, a snackbar, a dialog's message). */
	static void sees(Host host, String text) {
		host.until(() -> host.describe().contains(text) || dialogShows(text), 20000);
	}

	private static boolean dialogShows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && texts(d.getWindow().getDecorView(), new StringBuilder()).contains(text);
	}

	private static String texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out.toString();
	}

	/** Types into the text dialog now showing and taps OK. */
	static void edit(Host host, String text) {
		((EditText) dialog(host).findViewById(R.id.dialog_edit_text)).setText(text);
		button(host, DialogInterface.BUTTON_POSITIVE);
	}

	/** The dialog now showing (the latest one), after the app has put it up. */
	static Dialog dialog(Host host) {
		host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the button of the dialog now showing (DialogInterface.BUTTON_POSITIVE, ...). */
	static void button(Host host, int which) {
		Dialog d = dialog(host);
		Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
				: ((androidx.appcompat.app.AlertDialog) d).getButton(which);
		b.performClick();
		host.run(200);
	}

	/** Taps the row of the list dialog now showing. */
	static void pick(Host host, int row) {
		Dialog d = dialog(host);
		ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
				: ((androidx.appcompat.app.AlertDialog) d).getListView();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		host.run(200);
	}

	/** Taps the action bar's menu item and, for a search item, gives its search view. */
	static View menuItem(Host host, Activity activity, int id) {
		Toolbar bar = find(activity.getWindow().getDecorView(), Toolbar.class);
		MenuItem item = bar.getMenu().findItem(id);
		if (item.getActionView() != null) {
			item.expandActionView();
		} else {
			activity.onOptionsItemSelected(item);
		}
		host.run(200);
		return item.getActionView();
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs one operation on the stand-in as the user of tel from another device; the reply's extension. */
	static <T> T call(Host host, String tel, int protocol, MessageLite request,
			GeneratedMessage.GeneratedExtension<CommModel.Reply, T> ext) throws Exception {
		return OtherDevice.call(host.server, tel, protocol, request).getExtension(ext);
	}
}
