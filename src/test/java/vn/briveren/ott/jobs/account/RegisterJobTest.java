/*
 * Signs up an unknown number. A code is asked for, and a second request at once is refused while
 * the server keeps the first code. A wrong code is refused, and the right one signs in and goes
 * home, with the new password working from another device.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.RegisterActivity;

/** Sign up a new number with the code sent by SMS, then signed in, connected and home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	@Test
	public void registerWithOtp() throws Exception {
		Host host = new Host();
		host.server.addUser("0912345678", "Lan", "secret1");
		RegisterActivity register = Steps.check(host, "0987654321", RegisterActivity.class);

		host.click(register, R.id.count_down);
		Steps.says(host, Steps.string(R.string.resend_otp_success));
		// The code the server recorded for the number in its 84 form.
		String otp = host.server.lastOtp("84987654321");
		host.click(register, R.id.count_down); // asked again at once: the first code stays
		Steps.says(host, "Please wait");
		assertEquals(otp, host.server.lastOtp("84987654321"));

		host.type(register, R.id.full_name, "Minh");
		host.type(register, R.id.password, "secret2");
		// Always differs from the real code: a code of 000000 gives 111111, any other gives
		// 000000.
		host.type(register, R.id.verify_code, otp.equals("000000") ? "111111" : "000000");
		((CheckBox) register.findViewById(R.id.terms_of_use)).setChecked(true);
		host.click(register, R.id.register);
		Steps.says(host, Steps.string(R.string.otp_not_match_value));
		host.type(register, R.id.verify_code, otp);
		// Same form, only the code corrected.
		host.click(register, R.id.register);

		host.waitFor(HomeActivity.class, 20000);
		host.until(() -> SessionManager.getInstance().getState() == SessionManager.State.Online, 20000);
		Steps.menuShows(host, "Minh");
		assertEquals(0, Steps.otherDevice(host, "84987654321", "secret2", "Tablet").getType());
		host.stop();
	}
}
