/*
 * One-tap login with and without a carrier line. With no carrier number set on the server, the app
 * shows its off-network message. Once the line belongs to the passwordless account, the activation
 * screen shows that number and the stored name. Activating with a new name and password signs in,
 * shows the new name, and lets another device sign in with that password.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.CheckAccountActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.UpdateUser3GVinaPhoneProfileActivity;

/**
 * One-tap login over the carrier's network. Off that network it is refused; on it, an
 * account without a password is activated with a password and signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class OneTapJobTest {

	@Test
	public void activateByCarrierLine() throws Exception {
		Host host = new Host();
		host.server.addUser("0912345678", "Lan", "secret1");
		host.server.addUser("0911222333", "Hoa", ""); // no password yet
		host.launch();
		Activity check = host.waitFor(CheckAccountActivity.class, 20000);
		host.click(check, R.id.check_account_login_3g_vinaphone);
		// No carrier number has been set yet, so the tap is refused.
		Steps.says(host, Steps.string(R.string.str_checkaccount_non_vinaphone));

		host.server.setCarrierNumber("84911222333");
		host.click(check, R.id.check_account_login_3g_vinaphone);
		UpdateUser3GVinaPhoneProfileActivity activate = host.waitFor(UpdateUser3GVinaPhoneProfileActivity.class, 20000);
		assertEquals("84911222333", ((TextView) activate.findViewById(R.id.phone_number)).getText().toString());
		// The name comes from the account on the server; it is replaced below.
		assertEquals("Hoa", ((TextView) activate.findViewById(R.id.full_name)).getText().toString());
		host.type(activate, R.id.full_name, "Hoa Nguyen");
		host.type(activate, R.id.password, "secret3");
		host.click(activate, R.id.btn_active_account);

		host.waitFor(HomeActivity.class, 20000);
		host.until(() -> SessionManager.getInstance().getState() == SessionManager.State.Online, 20000);
		Steps.menuShows(host, "Hoa Nguyen");
		// Type 0 shows the server took the password set on activation.
		assertEquals(0, Steps.otherDevice(host, "84911222333", "secret3", "Tablet").getType());
		host.stop();
	}
}
