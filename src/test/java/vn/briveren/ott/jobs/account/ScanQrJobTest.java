/*
 * Accepts and refuses web logins by QR code for a signed-in user. The server issues two codes. The
 * scan helper opens the scanner from the side menu and hands a code back as the scanner's result.
 * The app then shows a dialog whose text carries the name given to the code, and its buttons
 * accept or refuse. A code already used is invalid, and the server's sessions list the accepted
 * login but not the refused one.
 */
package vn.briveren.ott.jobs.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.ScanQRCodeActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/** Scan web logins' QR codes from the side menu; accept one, refuse another, and a used code is invalid. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrJobTest {

	@Test
	public void acceptWebLogin() throws Exception {
		Host host = new Host();
		host.server.addUser("0912345678", "Lan", "secret1");
		host.signIn("0912345678", "secret1");
		String laptop = host.server.webLoginQr("Chrome on Laptop");
		String desktop = host.server.webLoginQr("Firefox on Desktop");

		scan(host, laptop);
		// The dialog's text includes the name the code was issued with.
		assertTrue(Steps.press(host, DialogInterface.BUTTON_POSITIVE).contains("Chrome on Laptop"));
		Steps.says(host, Steps.string(R.string.str_login_success));
		scan(host, desktop);
		assertTrue(Steps.press(host, DialogInterface.BUTTON_NEGATIVE).contains("Firefox on Desktop"));
		// Scanning the accepted code again is refused, as it was used.
		scan(host, laptop);
		Steps.says(host, Steps.string(R.string.str_qr_code_invalid));

		String devices = Steps.sessions(host, "84912345678");
		assertTrue(devices, devices.contains("Chrome on Laptop"));
		assertFalse(devices, devices.contains("Firefox on Desktop"));
		host.stop();
	}

	/** Opens the scanner from the side menu; the scanner hands back the text, as the camera's decoding would. */
	private static void scan(Host host, String text) {
		HomeActivity home = host.waitFor(HomeActivity.class, 20000);
		Steps.row(host, home, R.id.slide_menu_list, SlideMenuFragment.MENU_QRCODE);
		Activity scanner = host.waitFor(ScanQRCodeActivity.class, 20000);
		// The result set before finish is what the activity that opened the scanner receives.
		scanner.setResult(Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, text));
		scanner.finish();
		host.waitFor(HomeActivity.class, 20000);
	}
}
