/*
 * Walks the wallet's package list twice through the same register helper. The first attempt is
 * made while the account is unpaid and expects the refusal text; the second follows the test
 * marking the number paid on the server and expects the package to be registered. The registered
 * package is then opened from the wallet and cancelled. Finally the server's account status is
 * read from another device to confirm no package remains.
 */
package vn.briveren.ott.jobs.me;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.account.ElectronicWalletActivity;
import vn.briveren.ott.view.activity.account.SubscriptionInformationActivity;
import vn.briveren.ott.view.activity.account.SubscriptionListActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/**
 * Subscribing to a package is refused as unpaid by the stand-in and the app says so; once
 * the billing is paid (set by the test) the package is registered, and then cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {

	@Test
	public void subscribeRefusedThenPaidAndCancelled() throws Exception {
		Host host = Steps.signedIn();
		ElectronicWalletActivity wallet = Steps.menu(host, SlideMenuFragment.MENU_ACCOUNT, ElectronicWalletActivity.class);
		Steps.sees(host, "Current package");
		host.click(wallet, R.id.change);
		SubscriptionListActivity list = host.waitFor(SubscriptionListActivity.class, 20000);
		ExpandableListView packages = list.findViewById(R.id.subscription_list);
		// Two package groups must be loaded before a row is used; "Plus" is one of the names
		// shown.
		host.until(() -> packages.getExpandableListAdapter().getGroupCount() == 2, 20000);
		Steps.sees(host, "Plus");

		register(host, packages, 0);
		Steps.sees(host, "Your balance is not enough for this package.");

		// Only the server's paid flag changes between the two attempts, so the different outcome
		// comes from it.
		host.server.setPaid(Steps.TEL, true);
		register(host, packages, 0);
		Steps.sees(host, "Package registered.");
		// Dismissing the success dialog returns to the wallet, which then names the package just
		// registered.
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		wallet = host.waitFor(ElectronicWalletActivity.class, 20000);
		Steps.sees(host, "Basic");

		host.click(wallet, R.id.name);
		SubscriptionInformationActivity info = host.waitFor(SubscriptionInformationActivity.class, 20000);
		Steps.sees(host, "Active");
		host.click(info, R.id.subscription_unregister);
		Steps.sees(host, "Cancel the package Basic?");
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		Steps.sees(host, "Package cancelled.");
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		host.waitFor(ElectronicWalletActivity.class, 20000);
		// Read from the server rather than the screen, so the cancellation is checked where it is
		// stored.
		assertEquals(1, Steps.call(host, Steps.TEL, 248, CommAccount.GetAccountUpdate.Request.getDefaultInstance(),
				CommAccount.GetAccountUpdate.iD).getSubStatus()); // 1 = no package
		host.stop();
	}

	/** Opens the package's row and taps its Register button, then confirms. */
	private static void register(Host host, ExpandableListView packages, int group) {
		ExpandableListAdapter adapter = packages.getExpandableListAdapter();
		// getChildView builds a fresh child view from the adapter with no view to reuse, so the
		// group need not be expanded on screen before its Register button is clicked.
		View child = adapter.getChildView(group, 0, true, null, packages);
		child.findViewById(R.id.subscription_register).performClick();
		// Register asks for confirmation first; both outcomes in the test follow this confirm.
		Steps.sees(host, "Register this package?");
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
	}
}
