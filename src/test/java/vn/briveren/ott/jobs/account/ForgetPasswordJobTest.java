/*
 * Resets a forgotten password on the reset screen with the code the server recorded for the
 * number, while two other devices are signed in. With log-out-all checked, the server keeps
 * neither of those sessions. Afterwards the old password is refused and the new one accepted.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.ForgetPasswordActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.LoginActivity;

/** Reset a forgotten password with the code sent by SMS, logging out the other devices, and sign in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordJobTest {

	@Test
	public void resetPasswordWithOtp() throws Exception {
		Host host = new Host();
		host.server.addUser("0912345678", "Lan", "secret1");
		// Two sessions on other devices, so that log-out-all has something to end.
		Steps.otherDevice(host, "84912345678", "secret1", "Tablet");
		Steps.otherDevice(host, "84912345678", "secret1", "Laptop");

		LoginActivity login = Steps.check(host, "0912345678", LoginActivity.class);
		host.click(login, R.id.forgot_password);
		ForgetPasswordActivity reset = host.waitFor(ForgetPasswordActivity.class, 20000);
		host.click(reset, R.id.count_down);
		Steps.says(host, Steps.string(R.string.resend_otp_success));
		host.type(reset, R.id.password, "newpass1");
		// The code is read from the server's record, which the resend pressed above fills.
		host.type(reset, R.id.verify_code, host.server.lastOtp("84912345678"));
		((CheckBox) reset.findViewById(R.id.log_out_all)).setChecked(true);
		host.click(reset, R.id.done);

		host.waitFor(HomeActivity.class, 20000);
		Steps.menuShows(host, "Lan");
		String devices = Steps.sessions(host, "84912345678");
		assertFalse(devices, devices.contains("Tablet") || devices.contains("Laptop"));
		// Reply type 2 for the old password, 0 for the new one below.
		assertEquals(2, Steps.otherDevice(host, "84912345678", "secret1", "Tablet").getType()); // wrong password
		assertEquals(0, Steps.otherDevice(host, "84912345678", "newpass1", "Tablet").getType());
		host.stop();
	}
}
