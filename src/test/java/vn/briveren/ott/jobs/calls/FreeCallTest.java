/*
 * Places a free call from Alice's dial pad to Bob, has Bob accept through the server, works the
 * call screen's mute, speaker, hold and in-call keypad, and hangs up after a second. The controls
 * are checked on the running SipStack rather than on the views. The ended call is read back from
 * Bob's side of the server.
 */
package vn.briveren.ott.jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.SipStack;
import vn.briveren.ott.sip.ui.DialPadActivity;
import vn.briveren.ott.sip.ui.VoipActivity;

/** Alice calls Bob for free, uses the call's controls and hangs up. */
@RunWith(RobolectricTestRunner.class)
public class FreeCallTest {

	@Test
	public void freeCallWithControlsAndHangUp() throws Exception {
		Host host = Calls.start();
		DialPadActivity pad = Calls.dialPad(host, host.signIn("0912345678", "secret1"));
		host.type(pad, R.id.dial_pad_digits, "0987654321");
		host.click(pad, R.id.dial_pad_call);
		Calls.choose(host, "call-selected", 0);
		VoipActivity voip = host.waitFor(VoipActivity.class, 20000);
		// Calls.accept takes Bob's newest call, so this wait makes sure that call exists first;
		// until Bob accepts, the screen must read Connecting.
		host.until(() -> Calls.calls(host, Calls.BOB).getCallsCount() == 1, 20000);
		assertEquals("Free call", Calls.text(voip, R.id.voip_call_type));
		assertEquals("Connecting...", Calls.text(voip, R.id.voip_call_status));

		Calls.accept(host, Calls.BOB);
		host.until(() -> voip.findViewById(R.id.voip_call_duration).getVisibility() == View.VISIBLE, 20000);
		host.click(voip, R.id.voip_call_mute);
		host.click(voip, R.id.voip_call_speaker);
		host.click(voip, R.id.voip_call_pause);
		host.click(voip, R.id.voip_call_expansion_dialpad);
		Calls.key(host, voip.findViewById(R.id.voip_call_expansion_dialpad_frame), "1");
		Calls.key(host, voip.findViewById(R.id.voip_call_expansion_dialpad_frame), "2");
		SipStack stack = SipStack.getCurrentInstanceIfExisted();
		host.until(() -> stack.isMute() && stack.isHold() && stack.isSpeaker() && "12".equals(stack.getCurrentDialPadString()), 20000);

		// This extra second of talk is what lets the recorded duration reach 1000 ms.
		host.run(1000);
		host.click(voip, R.id.voip_call_end_call);
		host.until(() -> !(host.top() instanceof VoipActivity), 20000);
		CommModel.Call call = Calls.calls(host, Calls.BOB).getCalls(0);
		assertEquals(Calls.ALICE, call.getCallerTel());
		assertTrue("talked for " + call.getDuration(), call.getDuration() >= 1000);
		host.stop();
	}
}
