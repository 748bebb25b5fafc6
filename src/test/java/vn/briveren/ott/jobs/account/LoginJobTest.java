/*
 * Logs in from the password screen reached by the second user's number. An empty password, then
 * the first user's password, each give the app's message. The right password then leads home,
 * online, with that number in the profile and the name in the side menu.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.LoginActivity;

/** Log in with a password; an empty or wrong password first shows the app's message. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Test
	public void logInWithPassword() throws Exception {
		Host host = new Host();
		host.server.addUser("0912345678", "Lan", "secret1");
		host.server.addUser("0987654321", "Minh", "secret2");

		LoginActivity login = Steps.check(host, "0987654321", LoginActivity.class);
		host.click(login, R.id.login);
		Steps.says(host, Steps.string(R.string.password_empty));
		host.type(login, R.id.password, "secret1"); // Lan's password, not Minh's
		host.click(login, R.id.login);
		Steps.says(host, Steps.string(R.string.password_invalid));
		host.type(login, R.id.password, "secret2");
		host.click(login, R.id.login);
		host.waitFor(HomeActivity.class, 20000);
		host.until(() -> SessionManager.getInstance().getState() == SessionManager.State.Online, 20000);
		// The profile holds the number in server form, 84 in place of the leading 0.
		assertEquals("84987654321", SessionManager.getInstance().getProfile().getTel());
		Steps.menuShows(host, "Minh");
		host.stop();
	}
}
