/*
 * Account settings reached from the side menu, with the session list checked on the server. Two
 * other devices sign in, so the device list shows three rows. One is logged out by its own button,
 * then log-out-all on the current device's row leaves one. A password change is refused when the
 * new equals the old and taken otherwise. The account is deleted with the password and SMS code,
 * after which the number leads to sign-up.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.CheckAccountActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.RegisterActivity;
import vn.briveren.ott.view.activity.setting.ChangePasswordActivity;
import vn.briveren.ott.view.activity.setting.DeleteAccountActivity;
import vn.briveren.ott.view.activity.setting.DeviceManagerActivity;
import vn.briveren.ott.view.activity.setting.SettingAccountActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/**
 * From the side menu's account settings: the devices signed in (log one out, then the
 * others), a password change, and deleting the account with the code sent by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobTest {

	/**
	 * The number as the server keys sessions and codes: 0912345678 with 84 in place of the leading
	 * 0.
	 */
	private static final String TEL = "84912345678";

	@Test
	public void devicesPasswordAndDeletion() throws Exception {
		Host host = new Host();
		host.server.addUser("0912345678", "Lan", "secret1");
		HomeActivity home = host.signIn("0912345678", "secret1");
		Steps.otherDevice(host, TEL, "secret1", "Tablet");
		Steps.otherDevice(host, TEL, "secret1", "Laptop");

		Steps.row(host, home, R.id.slide_menu_list, SlideMenuFragment.MENU_SETTING_ACC);
		SettingAccountActivity settings = host.waitFor(SettingAccountActivity.class, 20000);
		// Row 1 of the settings list opens the device list; rows 0 and 2 below open the password
		// change and deletion.
		Steps.row(host, settings, R.id.more_screen_list, 1);
		DeviceManagerActivity devices = host.waitFor(DeviceManagerActivity.class, 20000);
		// This device plus the two signed in above gives three rows.
		host.until(() -> rows(devices).size() == 3, 20000);
		rows(devices).stream().filter(r -> text(r).contains("Tablet")).findFirst().get()
				.findViewById(R.id.setting_device_logout).performClick();
		assertTrue(Steps.press(host, DialogInterface.BUTTON_POSITIVE).contains("Log out of Tablet?"));
		host.until(() -> rows(devices).size() == 2, 20000);
		assertFalse(rows(devices).stream().anyMatch(r -> text(r).contains("Tablet")));
		// Log-out-all is taken from the row marked as the current device.
		rows(devices).stream().filter(r -> r.findViewById(R.id.setting_device_current).getVisibility() == View.VISIBLE)
				.findFirst().get().findViewById(R.id.setting_device_logout_all).performClick();
		Steps.press(host, DialogInterface.BUTTON_POSITIVE);
		host.until(() -> rows(devices).size() == 1, 20000);
		assertFalse(Steps.sessions(host, TEL).contains("Laptop"));
		devices.onBackPressed();

		Steps.row(host, host.waitFor(SettingAccountActivity.class, 20000), R.id.more_screen_list, 0);
		ChangePasswordActivity change = host.waitFor(ChangePasswordActivity.class, 20000);
		host.type(change, R.id.passwordOld, "secret1");
		host.type(change, R.id.passwordNew, "secret1");
		host.click(change, R.id.done);
		Steps.says(host, Steps.string(R.string.password_duplicate));
		host.type(change, R.id.passwordNew, "secret9");
		host.click(change, R.id.done);
		settings = host.waitFor(SettingAccountActivity.class, 20000); // closes once the server took it
		// Another device signing in with the new password gets reply type 0.
		assertEquals(0, Steps.otherDevice(host, TEL, "secret9", "Tablet").getType());

		Steps.row(host, settings, R.id.more_screen_list, 2);
		assertTrue(Steps.press(host, DialogInterface.BUTTON_POSITIVE).contains("Lan"));
		Activity delete = host.waitFor(DeleteAccountActivity.class, 20000);
		// The code may not be recorded yet when the screen shows, so the test waits for it before
		// typing it.
		host.until(() -> host.server.lastOtp(TEL) != null, 20000);
		host.type(delete, R.id.password, "secret9");
		host.type(delete, R.id.verify_code, host.server.lastOtp(TEL));
		host.click(delete, R.id.done);
		host.waitFor(CheckAccountActivity.class, 20000);
		Steps.check(host, "0912345678", RegisterActivity.class); // the number has no account any more
		host.stop();
	}

	/** The rows of the device list, as its adapter makes them. */
	private static java.util.List<View> rows(Activity devices) {
		ListView list = devices.findViewById(R.id.setting_device_list);
		ListAdapter adapter = list.getAdapter();
		java.util.List<View> rows = new java.util.ArrayList<>();
		// Each row is made by getView with no view to reuse, so every call reflects the adapter's
		// current count and data, which the waits above rely on when they poll it; an empty
		// adapter gives an empty list.
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/**
	 * The device name shown in a row, used to pick out the Tablet row.
	 */
	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.setting_device_name)).getText().toString();
	}
}
