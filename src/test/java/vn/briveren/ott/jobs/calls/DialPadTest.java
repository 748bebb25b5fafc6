/*
 * Gives Alice two leased numbers and a paid account on the server, and types a number key by key
 * on the dial pad. It then checks that picking the second number in the line picker makes the call
 * go out from it. The server's record is read back to confirm an A2P call to the typed number in
 * 84 form.
 */
package vn.briveren.ott.jobs.calls;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.SipStack;
import vn.briveren.ott.sip.ui.DialPadActivity;
import vn.briveren.ott.sip.ui.VoipActivity;

/** Alice dials a phone number and calls it out on the second of her two leased lines. */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

	@Test
	public void dialANumberAndChooseTheLine() throws Exception {
		Host host = Calls.start();
		host.server.giveNumber(Calls.ALICE, "84888000001");
		host.server.giveNumber(Calls.ALICE, "84888000002");
		host.server.setPaid(Calls.ALICE, true);
		DialPadActivity pad = Calls.dialPad(host, host.signIn("0912345678", "secret1"));
		// split("") gives one digit per string, and Calls.key presses each one by searching the
		// keypad for the button with that label.
		for (String k : "0901234567".split("")) {
			Calls.key(host, pad.findViewById(R.id.dial_pad_keypad), k);
		}
		assertEquals("0901234567", Calls.text(pad, R.id.dial_pad_digits));
		host.click(pad, R.id.dial_pad_call);
		Calls.choose(host, "call-selected", 0);

		ListView lines = Calls.dialog(host, "temp phone selector").getDialog().findViewById(R.id.lease_select_number_list);
		assertEquals(2, lines.getAdapter().getCount());
		// Rows are matched by the +84 number shown, not by position, so the order of the picker's
		// lines does not matter.
		for (int i = 0; i < 2; i++) {
			View row = lines.getAdapter().getView(i, null, lines);
			if ("+84888000002".contentEquals(Calls.text(row, R.id.lease_select_number_item_phone))) {
				row.performClick();
			}
		}
		VoipActivity voip = host.waitFor(VoipActivity.class, 20000);
		host.until(() -> voip.findViewById(R.id.voip_call_duration).getVisibility() == View.VISIBLE, 20000);
		assertEquals("84888000002", SipStack.getCurrentInstanceIfExisted().getTempPhone());
		CommModel.Call call = Calls.calls(host, Calls.ALICE).getCalls(0);
		assertEquals(CommModel.Call.Type.A2P.getNumber(), call.getType());
		assertEquals("84901234567", call.getCalleeTel());
		host.click(voip, R.id.voip_call_end_call);
		host.until(() -> host.top() instanceof DialPadActivity, 20000);
		host.stop();
	}
}
