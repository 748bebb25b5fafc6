package vn.briveren.ott.jobs.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.ProfileActivity;
import vn.briveren.ott.view.activity.account.ElectronicWalletActivity;
import vn.briveren.ott.view.activity.account.TopUpCardActivity;
import vn.briveren.ott.view.activity.account.TopUpTKCActivity;
import vn.briveren.ott.view.activity.lease.LeaseNewActivity;
import vn.briveren.ott.view.activity.setting.FeedbackActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/**
 * The checks the "me" screens make on what the user enters, and the stand-in's answers to a wrong
 * entry: each mistake is reported and nothing wrong is sent or stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MeMistakesTest {

	@Test
	public void mistakesAreReported() throws Exception {
		Host host = new Host();
		host.server.addUser(Steps.PHONE, "Lan", "secret1");
		host.server.setCarrierNumber(Steps.TEL);
		host.signIn(Steps.PHONE, "secret1");

		// an empty feedback stays on its screen and is not sent
		FeedbackActivity feedback = Steps.menu(host, SlideMenuFragment.MENU_FEEDBACK, FeedbackActivity.class);
		host.click(feedback, R.id.feedback_submit);
		Steps.sees(host, "Mời nhập nội dung");
		assertTrue(host.top() == feedback && host.server.feedback().isEmpty());
		feedback.finish();

		// a name with special characters is refused by the profile screen
		ProfileActivity profile = Steps.menu(host, SlideMenuFragment.MENU_HEADER, ProfileActivity.class);
		host.click(profile, R.id.profile_name);
		Steps.edit(host, "Lan!");
		assertEquals("Special characters are not allowed.", ShadowToast.getTextOfLatestToast());
		assertEquals("Lan", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
		host.click(profile, R.id.profile_name);
		Steps.edit(host, "Lan@Home");
		assertEquals("Lan", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
		profile.finish();

		// a card without its code is not sent; a wrong OTP is refused by the stand-in
		ElectronicWalletActivity wallet = Steps.menu(host, SlideMenuFragment.MENU_ACCOUNT, ElectronicWalletActivity.class);
		Steps.sees(host, "Top up with card");
		host.click(wallet, R.id.recharge);
		TopUpCardActivity card = host.waitFor(TopUpCardActivity.class, 20000);
		host.type(card, R.id.electronic_wallet_recharge_serial, "SER0001");
		host.click(card, R.id.electronic_wallet_recharge);
		assertEquals("Please enter the card code.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, host.server.requests(243));
		card.finish();
		host.click(host.waitFor(ElectronicWalletActivity.class, 20000), R.id.recharge_vinaphone);
		TopUpTKCActivity main = host.waitFor(TopUpTKCActivity.class, 20000);
		host.click(main, R.id.electronic_wallet_recharge_count_down);
		host.until(() -> host.server.lastOtp(Steps.TEL) != null, 20000);
		host.type(main, R.id.electronic_wallet_recharge_serial, host.server.lastOtp(Steps.TEL).equals("000000") ? "111111" : "000000");
		host.click(main, R.id.electronic_wallet_recharge);
		Steps.sees(host, "Wrong verification code.");
		main.finish();
		wallet.finish();

		// a store search that matches nothing shows the empty list
		host.click(Steps.tab(host, 3), R.id.lease_new_number);
		LeaseNewActivity store = host.waitFor(LeaseNewActivity.class, 20000);
		ListView numbers = store.findViewById(R.id.lease_new_list);
		host.until(() -> numbers.getAdapter().getCount() == 30, 20000);
		((SearchView) Steps.menuItem(host, store, R.id.action_search)).setQuery("9999999999", true);
		host.until(() -> numbers.getAdapter().getCount() == 0, 20000);
		assertEquals(View.VISIBLE, store.findViewById(R.id.lease_new_empty).getVisibility());
		host.stop();
	}
}
