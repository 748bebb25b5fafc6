/*
 * Drives the phone-number screen against Host's server: a known number opens the password screen,
 * an unknown one opens sign-up, and each shows the number in the form the server uses. The same
 * screen is then switched to Vietnamese and back through the language list. A country picked from
 * the country list then gives its prefix to the next number. Each step waits for the screen it
 * expects, so the steps must run in this order.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.CheckAccountActivity;
import vn.briveren.ott.view.activity.CountryCodeActivity;
import vn.briveren.ott.view.activity.LoginActivity;
import vn.briveren.ott.view.activity.RegisterActivity;

/**
 * A known number leads to the password screen, a new one to sign-up, a number of another
 * chosen country is checked with its prefix; EN/VI switches the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckAccountJobTest {

	@Test
	public void checkNumbersAndChooseLanguage() throws Exception {
		Host host = new Host();
		host.server.addUser("0912345678", "Lan", "secret1");
		host.launch();
		Activity check = host.waitFor(CheckAccountActivity.class, 20000);
		// Before any choice the prefix is the Vietnamese one, which the numbers below rely on.
		assertEquals("(+84) VN", ((TextView) check.findViewById(R.id.phone_prefix)).getText().toString());

		LoginActivity login = Steps.check(host, "0912345678", LoginActivity.class);
		assertEquals("84912345678", ((TextView) login.findViewById(R.id.phone_number)).getText().toString());
		login.onBackPressed();
		RegisterActivity register = Steps.check(host, "0987 654 321", RegisterActivity.class);
		// Spaces are dropped and the leading 0 becomes 84: 0987 654 321 gives 84987654321.
		assertEquals("84987654321", ((TextView) register.findViewById(R.id.phone_number)).getText().toString());
		register.onBackPressed();

		check = host.waitFor(CheckAccountActivity.class, 20000);
		host.click(check, R.id.check_account_language);
		Steps.choose(host, 1); // Vietnamese: the app starts again from the splash
		// The wait needs both the screen and its Vietnamese label, since the restart passes
		// through the splash first.
		host.until(() -> host.top() instanceof CheckAccountActivity && host.describe().contains("Tiếp tục"), 20000);
		assertTrue(host.describe().contains("Tiếng Việt"));
		Steps.check(host, "0912345678", LoginActivity.class);
		assertTrue(host.describe().contains("Quên mật khẩu"));
		host.top().onBackPressed();

		check = host.waitFor(CheckAccountActivity.class, 20000);
		host.click(check, R.id.check_account_language);
		Steps.choose(host, 0);
		host.until(() -> host.describe().contains("Continue"), 20000);

		// another country: the number is checked with its prefix
		check = host.top();
		host.click(check, R.id.phone_prefix);
		CountryCodeActivity countries = host.waitFor(CountryCodeActivity.class, 20000);
		ListView list = countries.findViewById(R.id.country_codes_list);
		// Waits for more than one row so the search filters a loaded list.
		host.until(() -> list.getCount() > 1, 20000);
		host.type(countries, R.id.country_code_quick_search, "cambodia");
		Steps.row(host, countries, R.id.country_codes_list, 0);
		check = host.waitFor(CheckAccountActivity.class, 20000);
		assertEquals("(+855) KH", ((TextView) check.findViewById(R.id.phone_prefix)).getText().toString());
		register = Steps.check(host, "012 345 678", RegisterActivity.class);
		// With the Cambodian prefix the leading 0 goes and 855 comes first: 012 345 678 gives
		// 85512345678.
		assertEquals("85512345678", ((TextView) register.findViewById(R.id.phone_number)).getText().toString());
		host.stop();
	}
}
