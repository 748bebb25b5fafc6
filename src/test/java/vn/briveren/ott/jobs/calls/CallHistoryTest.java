/*
 * Builds a call history on the server before Alice signs in, then checks how the calls tab lists
 * it, filters it and picks up a call made while the tab is open, and finally opens the detail of
 * one row. Every call is made, accepted and ended through Calls.as as the users themselves, so the
 * app learns of them only from the server. rows reads the list back through its adapter as text.
 */
package vn.briveren.ott.jobs.calls;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.CallDetailActivity;
import vn.briveren.ott.view.activity.HomeActivity;

/** Alice's calls tab (all, missed), kept up to date, and the detail of her calls with Bob. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

	@Test
	public void callsTabAndCallDetail() throws Exception {
		Host host = Calls.start();
		// Bob calls Alice and cancels, which her tab must show as missed; her own call to Carol is
		// accepted and hung up, so it shows as outgoing.
		call(host, Calls.BOB, Calls.ALICE);
		end(host, Calls.BOB, 2);
		call(host, Calls.ALICE, Calls.CAROL);
		Calls.accept(host, Calls.CAROL);
		end(host, Calls.ALICE, 0);
		HomeActivity home = host.signIn("0912345678", "secret1");
		host.until(() -> SessionManager.getInstance().getState() == SessionManager.State.Online, 20000);
		Calls.dialPad(host, home).onBackPressed(); // back on the calls tab, which loads the calls
		ListView list = home.findViewById(R.id.call_list);
		host.until(() -> rows(list).size() == 2, 20000);
		// Newest first: the call to Carol was made after Bob's missed call.
		assertEquals("[Carol: Outgoing call, Bob: Missed call]", rows(list).toString());

		((RadioButton) home.findViewById(R.id.call_list_miss)).setChecked(true);
		host.until(() -> rows(list).size() == 1, 20000);
		assertEquals("[Bob: Missed call]", rows(list).toString());
		((RadioButton) home.findViewById(R.id.call_list_all)).setChecked(true);
		host.until(() -> rows(list).size() == 2, 20000);

		// A call made while the tab is open must appear without reopening it, and Bob's reject
		// still leaves it listed on top as Alice's outgoing call.
		call(host, Calls.ALICE, Calls.BOB);
		end(host, Calls.BOB, 3);
		host.until(() -> rows(list).size() == 3, 20000);
		assertEquals("Bob: Outgoing call", rows(list).get(0));

		// Opens the detail for the top row, the call to Bob; the detail list's first view is a
		// header holding Bob's name and his number in +84 form.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		CallDetailActivity detail = host.waitFor(CallDetailActivity.class, 20000);
		ListView calls = detail.findViewById(R.id.callListDetail);
		host.until(() -> calls.getAdapter().getCount() > 1, 20000);
		View header = calls.getAdapter().getView(0, null, calls);
		assertEquals("Bob", Calls.text(header, R.id.name));
		assertEquals("+84987654321", Calls.text(header, R.id.phone));
		assertEquals(View.VISIBLE, header.findViewById(R.id.callFree).getVisibility());
		host.stop();
	}

	private static void call(Host host, String from, String to) {
		Calls.as(host, from, 270, CommCall.MakeCall.Request.newBuilder().setType(0).setTel(to).build().toByteArray());
	}

	/** The user of tel ends their newest call: 0 hangs up after 5 s, 2 cancels, 3 rejects. */
	private static void end(Host host, String tel, int type) {
		Calls.as(host, tel, 272, CommCall.EndCall.Request.newBuilder().setType(type)
				.setCallId(Calls.newestCall(host, tel)).setDuration(type == 0 ? 5000 : 0).build().toByteArray());
	}

	/** The rows the list shows: "name: kind". */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// The adapter can be null before the first load, and this check then gives an empty list
		// instead of throwing, so the waits that call rows keep polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(Calls.text(row, R.id.sip) + ": " + Calls.text(row, R.id.type));
		}
		return rows;
	}
}
