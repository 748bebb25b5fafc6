/*
 * Walks the leased-number screens reached from the third home tab, with the server holding two
 * numbers for the user. Two attempts stop at the balance check: the random draw, and a store
 * number picked by a search on its last six digits. In the user's own list, the number without an
 * alias only has its default switched off, which keeps both aliases empty. The other number's
 * renewal is refused; it then gets an alias and becomes the default. Finally the first is
 * cancelled. The server's own list confirms each outcome.
 */
package vn.briveren.ott.jobs.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommMynumber;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.lease.LeaseMyTempActivity;
import vn.briveren.ott.view.activity.lease.LeaseMyTempDetailActivity;
import vn.briveren.ott.view.activity.lease.LeaseNewActivity;
import vn.briveren.ott.view.activity.lease.LeaseTempActivity;

/**
 * Leased numbers from the numbers tab: a random number and the store (browse, search) can
 * be registered only when paid, so the stand-in refuses; two numbers the stand-in already holds for
 * the user are listed, the default one (no alias) has only its default switched off and keeps no
 * alias, renewing is refused as unpaid, the other gets an alias and becomes the default, the first
 * is given back.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaseJobTest {

	@Test
	public void leasedNumbers() throws Exception {
		Host host = Steps.signedIn();
		host.server.giveNumber(Steps.TEL, "84881111111");
		host.server.giveNumber(Steps.TEL, "84882222222");

		HomeActivity home = Steps.tab(host, 3);
		host.click(home, R.id.lease_temp_number);
		LeaseTempActivity random = host.waitFor(LeaseTempActivity.class, 20000);
		host.click(random, R.id.lease_temp_select);
		TextView drawn = random.findViewById(R.id.lease_temp_phone);
		// The drawn number fills in later, so the test waits for its +8488 prefix before reading
		// the price.
		host.until(() -> drawn.getText().toString().startsWith("+8488"), 20000);
		Steps.sees(host, "30.000 VND");
		host.click(random, R.id.lease_temp_register);
		Steps.sees(host, "Your balance is not enough.");
		// Closing the screen returns to the home screen, which the next step waits for.
		random.finish();

		host.click(host.waitFor(HomeActivity.class, 20000), R.id.lease_new_number);
		LeaseNewActivity store = host.waitFor(LeaseNewActivity.class, 20000);
		Steps.button(host, DialogInterface.BUTTON_POSITIVE); // the first visit's banner
		ListView numbers = store.findViewById(R.id.lease_new_list);
		host.until(() -> numbers.getAdapter().getCount() == 30, 20000);
		// The number comes without its leading "+", as number strips it.
		String wanted = number(numbers, 7);
		SearchView search = (SearchView) Steps.menuItem(host, store, R.id.action_search);
		// substring(5) keeps the last six digits of an eleven-digit number, e.g. 84881234567 gives
		// 234567, and submits at once.
		search.setQuery(wanted.substring(5), true);
		host.until(() -> numbers.getAdapter().getCount() < 30, 20000);
		int found = -1;
		for (int i = 0; i < numbers.getAdapter().getCount(); i++) {
			assertTrue(number(numbers, i).contains(wanted.substring(5)));
			// found keeps the last row whose number equals the wanted one; every row must at least
			// contain the six digits.
			found = number(numbers, i).equals(wanted) ? i : found;
		}
		// No row view is passed; position and id are both the matched index.
		numbers.performItemClick(null, found, found);
		Dialog register = Steps.dialog(host);
		register.findViewById(R.id.lease_new_dialog_register).performClick();
		Steps.sees(host, "Your balance is not enough.");
		store.finish();

		host.click(host.waitFor(HomeActivity.class, 20000), R.id.lease_my_number);
		LeaseMyTempActivity mine = host.waitFor(LeaseMyTempActivity.class, 20000);
		ListView list = mine.findViewById(R.id.lease_my_temp_list);
		host.until(() -> list.getAdapter().getCount() == 2, 20000);
		// 84881111111 has no alias: switching off only its default leaves it without one
		list.performItemClick(null, index(list, "84881111111"), 0);
		LeaseMyTempDetailActivity plain = host.waitFor(LeaseMyTempDetailActivity.class, 20000);
		host.click(plain, R.id.lease_my_temp_detail_default);
		Steps.menuItem(host, plain, R.id.action_save);
		Steps.sees(host, "Number updated.");
		// Two empty aliases print as "[, ]": neither number gained an alias when only the default
		// switch was changed.
		assertEquals("[, ]", Steps.call(host, Steps.TEL, 456, CommMynumber.GetListMyNumber.Request.newBuilder().setTel(Steps.TEL).build(),
				CommMynumber.GetListMyNumber.iD).getNumberList().stream().map(CommModel.MyNumber::getAlias).collect(Collectors.toList()).toString());
		// Finishing the detail returns to the same list, so list stays the view queried below.
		plain.finish();
		host.waitFor(LeaseMyTempActivity.class, 20000);
		list.performItemClick(null, index(list, "84882222222"), 0);
		LeaseMyTempDetailActivity detail = host.waitFor(LeaseMyTempDetailActivity.class, 20000);
		Steps.sees(host, "Leased number");
		host.click(detail, R.id.lease_detail_setup_extend);
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		Steps.sees(host, "Your balance is not enough.");

		host.click(detail, R.id.lease_my_temp_detail_alias);
		Steps.edit(host, "Work line");
		// This tap turns the default on for the second number, the same switch just turned off for
		// the first.
		host.click(detail, R.id.lease_my_temp_detail_default);
		Steps.menuItem(host, detail, R.id.action_save);
		Steps.sees(host, "Number updated.");
		detail.finish();

		host.waitFor(LeaseMyTempActivity.class, 20000);
		// After returning, the list is reloaded; the first number must still be findable before it
		// is tapped.
		host.until(() -> list.getAdapter().getCount() == 2 && index(list, "84881111111") >= 0, 20000);
		list.performItemClick(null, index(list, "84881111111"), 0);
		detail = host.waitFor(LeaseMyTempDetailActivity.class, 20000);
		host.click(detail, R.id.lease_my_temp_detail_destroy);
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		Steps.sees(host, "The number has been cancelled.");
		// A second OK closes the cancellation notice, which leads back to the list.
		Steps.button(host, DialogInterface.BUTTON_POSITIVE);
		host.waitFor(LeaseMyTempActivity.class, 20000);
		// One number remains, and its row shows the new alias.
		host.until(() -> list.getAdapter().getCount() == 1, 20000);
		Steps.sees(host, "Work line");

		CommMynumber.GetListMyNumber.Reply left = Steps.call(host, Steps.TEL, 456,
				CommMynumber.GetListMyNumber.Request.newBuilder().setTel(Steps.TEL).build(), CommMynumber.GetListMyNumber.iD);
		assertEquals(1, left.getNumberCount());
		assertEquals("Work line", left.getNumber(0).getAlias());
		assertTrue(left.getNumber(0).getIsDefault());
		host.stop();
	}

	/**
	 * Builds a fresh row view for the position, with no view to reuse, and drops the first
	 * character, the "+".
	 */
	private static String number(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).<TextView>findViewById(R.id.lease_new_item_number)
				.getText().toString().substring(1);
	}

	/**
	 * A row matches if either its alias text or its number text contains the number. Without a
	 * match it returns -1, and each row may be built twice.
	 */
	private static int index(ListView list, String number) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.lease_my_temp_item_alias)
					.getText().toString().contains(number)
					|| list.getAdapter().getView(i, null, list).<TextView>findViewById(R.id.lease_my_temp_item_number)
					.getText().toString().contains(number)) {
				return i;
			}
		}
		return -1;
	}
}
