/*
 * Walks through the refusals of the sign-in screens for one account created with an empty
 * password. The phone-number screen refuses an empty and an unreadable number itself, and a
 * too-short one on the server's answer. The passwordless number asks through a dialog to set a
 * password on the reset screen. The sign-up form refuses a missing name and then unaccepted terms.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.CheckAccountActivity;
import vn.briveren.ott.view.activity.ForgetPasswordActivity;
import vn.briveren.ott.view.activity.RegisterActivity;

/**
 * What the sign-in screens check before anything is sent, or refuse on the server's answer: the
 * phone number, an account with no password yet, the sign-up form.
 */
@RunWith(RobolectricTestRunner.class)
public class MistakesTest {

	@Test
	public void phoneNumberPasswordlessAccountAndSignUpForm() throws Exception {
		Host host = new Host();
		// An empty password makes this the account with no password yet.
		host.server.addUser("0911222333", "Hoa", "");
		host.launch();
		Activity check = host.waitFor(CheckAccountActivity.class, 20000);
		host.click(check, R.id.continue_);
		Steps.says(host, Steps.string(R.string.empty_input_phone_warning));
		host.type(check, R.id.phone_number, "call me");
		host.click(check, R.id.continue_);
		Steps.says(host, Steps.string(R.string.unrecognize_phone_warning));
		host.type(check, R.id.phone_number, "12"); // parses, but the server refuses it
		host.click(check, R.id.continue_);
		// Steps.says would pass on the latest toast, which may still hold this warning from the
		// step before, so this wait looks at the screen text only.
		host.until(() -> host.describe().contains(Steps.string(R.string.unrecognize_phone_warning)), 20000);

		host.type(check, R.id.phone_number, "0911222333");
		host.click(check, R.id.continue_);
		String said = Steps.press(host, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(said, said.contains(Steps.string(R.string.str_check_account_update_password_noti)));
		ForgetPasswordActivity set = host.waitFor(ForgetPasswordActivity.class, 20000);
		// The reset screen is reused to set a first password, so its button carries the update
		// label.
		assertEquals(Steps.string(R.string.str_check_account_update_password), ((TextView) set.findViewById(R.id.done)).getText().toString());
		host.click(set, R.id.done);
		Steps.says(host, Steps.string(R.string.new_password_empty_non_password));
		set.onBackPressed();

		RegisterActivity register = Steps.check(host, "0987654321", RegisterActivity.class);
		host.click(register, R.id.register);
		Steps.says(host, Steps.string(R.string.full_name_empty));
		host.type(register, R.id.full_name, "Minh");
		host.type(register, R.id.password, "secret2");
		host.type(register, R.id.verify_code, "123456");
		host.click(register, R.id.register);
		Steps.says(host, Steps.string(R.string.term_empty));
		host.stop();
	}
}
