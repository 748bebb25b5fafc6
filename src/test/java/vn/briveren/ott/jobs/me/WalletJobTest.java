/*
 * Marks the number paid, then makes two card top-ups and one package subscription from another
 * device of the user. It then opens the wallet and checks the balance, package, promotion and
 * transaction rows.
 */
package vn.briveren.ott.jobs.me;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.account.ElectronicWalletActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/** The wallet shows the stand-in account's balance, package, transactions and promotion. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

	@Test
	public void walletShowsTheAccount() throws Exception {
		Host host = Steps.signedIn();
		// What follows payments: two card top-ups and a package, from another device of the user.
		host.server.setPaid(Steps.TEL, true);
		for (String pin : new String[]{"1111", "2222"}) {
			Steps.call(host, Steps.TEL, 243, CommAccount.Topup.Request.newBuilder().setType(0).setPin(pin)
					.setSerial("S" + pin).build(), CommAccount.Topup.iD);
		}
		Steps.call(host, Steps.TEL, 242, CommAccount.Subscribe.Request.newBuilder().setServiceId(1).setType(1).build(),
				CommAccount.Subscribe.iD);

		Steps.menu(host, SlideMenuFragment.MENU_ACCOUNT, ElectronicWalletActivity.class);
		// The expected figures fit together: two "+ 100.000" top-ups make 200,000, and one "-
		// 20.000" leaves the 180,000 balance; the balance and the rows use different separators.
		Steps.sees(host, "180,000 VND");
		Steps.sees(host, "Basic");
		Steps.sees(host, "WELCOME");
		String screen = host.describe();
		assertTrue(screen, screen.contains("Promotions"));
		// Two different positions mean "Top-up" appears at least twice; with one match, or none
		// (both -1), the indices are equal and the check fails.
		assertTrue(screen, screen.indexOf("Top-up") != screen.lastIndexOf("Top-up"));
		assertTrue(screen, screen.contains("+ 100.000"));
		assertTrue(screen, screen.contains("- 20.000"));
		host.stop();
	}
}
