/*
 * Starts the app, signs in and logs out through the side menu, which ends the session both in
 * memory and on the server. A second user then signs in and the app is restarted. The stored
 * session leads straight home, where the menu shows the number, then the name once online. After
 * logging out, a restart lands on the phone-number screen.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.CheckAccountActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.MainActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/** Start, log out from the side menu, start again with and without a stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void logOutAndStartAgain() throws Exception {
		Host host = new Host();
		host.server.addUser("0912345678", "Lan", "secret1");
		host.server.addUser("0987654321", "Minh", "secret2");

		host.launch();
		assertTrue(host.top() instanceof MainActivity); // the splash first, then the phone-number screen
		host.waitFor(CheckAccountActivity.class, 20000);

		HomeActivity home = host.signIn("0912345678", "secret1");
		host.until(() -> SessionManager.getInstance().getState() == SessionManager.State.Online, 20000);
		Steps.row(host, home, R.id.slide_menu_list, SlideMenuFragment.MENU_LOGOUT);
		assertTrue(Steps.press(host, DialogInterface.BUTTON_POSITIVE).contains(Steps.string(R.string.logout_confirm)));
		host.waitFor(CheckAccountActivity.class, 20000);
		assertFalse(SessionManager.getInstance().checkSession()); // the session held in memory goes too
		// No sessions on the server joins to the empty string.
		assertEquals("", Steps.sessions(host, "84912345678"));

		host.signIn("0987654321", "secret2");
		Steps.restart(host);
		host.waitFor(HomeActivity.class, 20000);
		// The menu is first checked for the number in plus form; the name is checked only once the
		// state is online.
		Steps.menuShows(host, "+84987654321");
		host.until(() -> SessionManager.getInstance().getState() == SessionManager.State.Online, 20000);
		Steps.menuShows(host, "Minh");

		// Home is already on top, so a short wait is enough.
		home = host.waitFor(HomeActivity.class, 1000);
		Steps.row(host, home, R.id.slide_menu_list, SlideMenuFragment.MENU_LOGOUT);
		Steps.press(host, DialogInterface.BUTTON_POSITIVE);
		host.waitFor(CheckAccountActivity.class, 20000);
		Steps.restart(host);
		// Runs the app for 1500 first, so the screen checked is where it settles after the splash.
		host.run(1500);
		host.waitFor(CheckAccountActivity.class, 20000);
		host.stop();
	}
}
