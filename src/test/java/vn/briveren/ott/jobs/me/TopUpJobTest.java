/*
 * Runs the three top-up paths from the wallet one after another: a card number and serial, a
 * main-balance top-up confirmed with an OTP the server recorded, and a bank transfer whose page
 * URL is read back and fetched. The test finishes each top-up screen itself to return to the
 * wallet before the next path starts.
 */
package vn.briveren.ott.jobs.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.account.BankTransferTopupActivity;
import vn.briveren.ott.view.activity.account.ElectronicWalletActivity;
import vn.briveren.ott.view.activity.account.TopUpCardActivity;
import vn.briveren.ott.view.activity.account.TopUpTKCActivity;
import vn.briveren.ott.view.activity.account.WebViewBankTransferActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/**
 * Top-up by card, by the carrier's main balance with an OTP, and by bank transfer. The
 * stand-in's billing answers unpaid: the app shows "not enough" for the first two, and the bank's
 * page, opened in the app, says that no payment came.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpJobTest {

	@Test
	public void topUpThreeWaysUnpaid() throws Exception {
		// The user is set up by hand rather than through Steps.signedIn, because the carrier
		// number must be set between adding the user and signing in.
		Host host = new Host();
		host.server.addUser(Steps.PHONE, "Lan", "secret1");
		host.server.setCarrierNumber(Steps.TEL); // the line is on the carrier: main-balance top-up offered
		host.signIn(Steps.PHONE, "secret1");
		ElectronicWalletActivity wallet = Steps.menu(host, SlideMenuFragment.MENU_ACCOUNT, ElectronicWalletActivity.class);
		Steps.sees(host, "Top up with card");

		host.click(wallet, R.id.recharge);
		TopUpCardActivity card = host.waitFor(TopUpCardActivity.class, 20000);
		host.type(card, R.id.electronic_wallet_recharge_id, "123456789012");
		host.type(card, R.id.electronic_wallet_recharge_serial, "SER0001");
		host.click(card, R.id.electronic_wallet_recharge);
		Steps.sees(host, "Your balance is not enough.");
		// Finishing the card screen uncovers the wallet again for the next button.
		card.finish();

		host.click(host.waitFor(ElectronicWalletActivity.class, 20000), R.id.recharge_vinaphone);
		TopUpTKCActivity main = host.waitFor(TopUpTKCActivity.class, 20000);
		// This tap makes the server record an OTP; the test waits for it and types the recorded
		// code.
		host.click(main, R.id.electronic_wallet_recharge_count_down);
		host.until(() -> host.server.lastOtp(Steps.TEL) != null, 20000);
		((Spinner) main.findViewById(R.id.electronic_wallet_recharge_money)).setSelection(1);
		host.type(main, R.id.electronic_wallet_recharge_serial, host.server.lastOtp(Steps.TEL));
		host.click(main, R.id.electronic_wallet_recharge);
		Steps.sees(host, "Your balance is not enough.");
		main.finish();

		host.click(host.waitFor(ElectronicWalletActivity.class, 20000), R.id.recharge_banking);
		BankTransferTopupActivity bank = host.waitFor(BankTransferTopupActivity.class, 20000);
		Spinner amounts = bank.findViewById(R.id.feedback_type);
		host.until(() -> amounts.getCount() == 7, 20000); // a prompt and the stand-in's six amounts
		// Index 2 is the second amount after the prompt; the bank page is expected to show 20000
		// VND for it.
		amounts.setSelection(2);
		host.click(bank, R.id.btn_topup);
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		WebViewBankTransferActivity page = host.waitFor(WebViewBankTransferActivity.class, 20000);
		// Robolectric's WebView only records what it was asked to load, so the URL is taken from
		// it and compared with the one the screen was started with.
		String url = shadowOf((WebView) page.findViewById(R.id.wv_bank_transfer)).getLastLoadedUrl();
		assertEquals(url, page.getIntent().getStringExtra("transfer_url"));
		// The page is then fetched directly to read its text, which the recorded WebView does not
		// render.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("20000 VND") && html.contains("Payment not received"));
		}
		host.stop();
	}
}
