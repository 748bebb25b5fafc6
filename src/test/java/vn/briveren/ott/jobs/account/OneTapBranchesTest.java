/*
 * One-tap login decided by the number the server reports for the carrier line. A number whose
 * account has a password goes straight home. After logging out, a number with no account opens
 * sign-up with that number filled in, where a code can be asked for.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.CheckAccountActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.RegisterActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/** One-tap login: a line with a password signs in at once; a line with no account goes to sign-up. */
@RunWith(RobolectricTestRunner.class)
public class OneTapBranchesTest {

	@Test
	public void lineWithPasswordOrWithoutAccount() throws Exception {
		Host host = new Host();
		host.server.addUser("0912345678", "Lan", "secret1");
		host.server.setCarrierNumber("84912345678");
		host.launch();
		host.click(host.waitFor(CheckAccountActivity.class, 20000), R.id.check_account_login_3g_vinaphone);
		HomeActivity home = host.waitFor(HomeActivity.class, 20000);
		Steps.menuShows(host, "Lan");

		// Logging out from the side menu needs the confirm dialog's positive button before the
		// phone-number screen returns.
		Steps.row(host, home, R.id.slide_menu_list, SlideMenuFragment.MENU_LOGOUT);
		Steps.press(host, DialogInterface.BUTTON_POSITIVE);
		// Changing the line's number between taps is what selects the second branch.
		host.server.setCarrierNumber("84933444555");
		host.click(host.waitFor(CheckAccountActivity.class, 20000), R.id.check_account_login_3g_vinaphone);
		RegisterActivity register = host.waitFor(RegisterActivity.class, 20000);
		assertEquals("84933444555", ((TextView) register.findViewById(R.id.phone_number)).getText().toString());
		host.click(register, R.id.count_down);
		Steps.says(host, Steps.string(R.string.resend_otp_success));
		host.stop();
	}
}
