/*
 * Runs paid actions once the server's billing for the user is set to paid. A card top-up confirms
 * a balance of 100,000 VND. A 50,000 bank transfer is read back from the page at the transfer
 * address, showing the sum. A randomly drawn number is then leased, and renewing it from its
 * detail screen must push the server's expiry forward by exactly 30 days. Each check reads either
 * the screen or the server's own list of the user's numbers.
 */
package vn.briveren.ott.jobs.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.account.BankTransferTopupActivity;
import vn.briveren.ott.view.activity.account.ElectronicWalletActivity;
import vn.briveren.ott.view.activity.account.TopUpCardActivity;
import vn.briveren.ott.view.activity.account.WebViewBankTransferActivity;
import vn.briveren.ott.view.activity.lease.LeaseMyTempActivity;
import vn.briveren.ott.view.activity.lease.LeaseMyTempDetailActivity;
import vn.briveren.ott.view.activity.lease.LeaseTempActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/**
 * What follows a payment, once the test has set the stand-in's billing to paid: a card top-up and
 * a bank transfer raise the balance; a drawn number is leased and then renewed for another period.
 */
@RunWith(RobolectricTestRunner.class)
public class MePaidTest {

	@Test
	public void paidBillingDoesItsWork() throws Exception {
		Host host = Steps.signedIn();
		host.server.setPaid(Steps.TEL, true);

		ElectronicWalletActivity wallet = Steps.menu(host, SlideMenuFragment.MENU_ACCOUNT, ElectronicWalletActivity.class);
		Steps.sees(host, "Top up with card");
		host.click(wallet, R.id.recharge);
		TopUpCardActivity card = host.waitFor(TopUpCardActivity.class, 20000);
		host.type(card, R.id.electronic_wallet_recharge_id, "123456789012");
		host.type(card, R.id.electronic_wallet_recharge_serial, "SER0001");
		host.click(card, R.id.electronic_wallet_recharge);
		// The card top-up lands the balance at 100000; the wallet then shows it with a thousands
		// separator.
		Steps.sees(host, "Top-up successful. Your balance is 100000 VND.");
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		host.waitFor(ElectronicWalletActivity.class, 20000);
		Steps.sees(host, "100,000 VND");

		host.click(wallet, R.id.recharge_banking);
		BankTransferTopupActivity bank = host.waitFor(BankTransferTopupActivity.class, 20000);
		Spinner amounts = bank.findViewById(R.id.feedback_type);
		// The amount list fills in later, so the test waits for all seven entries before choosing
		// one.
		host.until(() -> amounts.getCount() == 7, 20000);
		amounts.setSelection(3); // 50,000
		host.click(bank, R.id.btn_topup);
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		WebViewBankTransferActivity page = host.waitFor(WebViewBankTransferActivity.class, 20000);
		// The transfer page is fetched straight from the address carried in the intent, not
		// through the web view.
		try (InputStream in = new URL(page.getIntent().getStringExtra("transfer_url")).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// 150000 is the 100000 from the card plus the 50,000 transfer.
			assertTrue(html, html.contains("Payment received. Your balance is 150000 VND."));
		}
		page.finish();
		host.waitFor(ElectronicWalletActivity.class, 20000).finish();

		host.click(Steps.tab(host, 3), R.id.lease_temp_number);
		LeaseTempActivity random = host.waitFor(LeaseTempActivity.class, 20000);
		host.click(random, R.id.lease_temp_select);
		TextView drawn = random.findViewById(R.id.lease_temp_phone);
		host.until(() -> drawn.getText().toString().startsWith("+8488"), 20000);
		// The "+" is stripped so the number can be compared with the leading "+" added back on the
		// detail screen.
		String number = drawn.getText().toString().substring(1);
		host.click(random, R.id.lease_temp_register);
		Steps.sees(host, "Number leased.");
		random.finish();

		host.click(host.waitFor(HomeActivity.class, 20000), R.id.lease_my_number);
		ListView mine = host.waitFor(LeaseMyTempActivity.class, 20000).findViewById(R.id.lease_my_temp_list);
		host.until(() -> mine.getAdapter().getCount() == 1, 20000);
		// The expiry is read from the server before renewing, so the difference isolates the
		// renewal.
		long expiry = myNumber(host).getExpireDate();
		mine.performItemClick(null, 0, 0);
		LeaseMyTempDetailActivity detail = host.waitFor(LeaseMyTempDetailActivity.class, 20000);
		Steps.sees(host, "+" + number);
		host.click(detail, R.id.lease_detail_setup_extend);
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		Steps.sees(host, "Number renewed.");
		// 30 days is 2,592,000,000 ms, above the int maximum of about 2.147e9, so the 30L keeps
		// the product long.
		assertEquals(30L * 24 * 3600_000, myNumber(host).getExpireDate() - expiry);
		host.stop();
	}

	/**
	 * Asks the server for the user's numbers and returns the first; this test leases only one, so
	 * it is the drawn number.
	 */
	private static CommModel.MyNumber myNumber(Host host) throws Exception {
		return Steps.call(host, Steps.TEL, 456, CommMynumber.GetListMyNumber.Request.newBuilder().setTel(Steps.TEL).build(),
				CommMynumber.GetListMyNumber.iD).getNumber(0);
	}
}
