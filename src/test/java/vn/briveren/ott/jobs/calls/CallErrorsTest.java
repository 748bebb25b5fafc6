/*
 * Drives one signed-in session through four calls that never connect, checking after each that the
 * app returns to the dial pad before the next one starts. Calls.settle between cases waits for the
 * SIP service of the previous call to go away, so each case starts from the same state. The other
 * users act by sending requests straight to the server through Calls.as.
 */
package vn.briveren.ott.jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.ui.DialPadActivity;
import vn.briveren.ott.sip.ui.VoipActivity;

/**
 * What goes wrong: an empty dial pad, a call to oneself, to a user already in a
 * call, and an incoming call that its caller cancels before it is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CallErrorsTest {

	@Test
	public void callsThatDoNotHappen() throws Exception {
		Host host = Calls.start();
		DialPadActivity pad = Calls.dialPad(host, host.signIn("0912345678", "secret1"));
		host.click(pad, R.id.dial_pad_call);
		host.run(1000);
		// Tapping call with no digits typed must not open the call-type chooser, and the server
		// must count no request under 201.
		assertNull(pad.getSupportFragmentManager().findFragmentByTag("call-selected"));
		assertEquals(0, host.server.requests(201));

		// Alice dials her own sign-in number, which the app must reject with the invalid-number
		// text.
		Calls.dial(host, pad, "0912345678", 0);
		host.until(() -> host.describe().contains("The number you are calling is not valid."), 20000);
		host.until(() -> host.top() == pad, 20000);
		Calls.settle(host);

		// Carol calls Bob and Bob accepts on his side, so Bob is in a call when Alice dials him;
		// Bob hangs up afterwards so the next case starts with no running call.
		Calls.as(host, Calls.CAROL, 270, CommCall.MakeCall.Request.newBuilder().setType(0).setTel(Calls.BOB).build().toByteArray());
		Calls.accept(host, Calls.BOB);
		Calls.dial(host, pad, "0987654321", 0);
		host.until(() -> host.describe().contains("The person you are calling is busy."), 20000);
		host.until(() -> host.top() == pad, 20000);
		Calls.settle(host);
		end(host, Calls.BOB, 0);

		Calls.as(host, Calls.CAROL, 270, CommCall.MakeCall.Request.newBuilder().setType(0).setTel(Calls.ALICE).build().toByteArray());
		host.waitFor(VoipActivity.class, 20000);
		// Carol cancels before Alice answers, so the call must be listed as not seen on Alice's
		// side.
		end(host, Calls.CAROL, 2);
		host.until(() -> host.top() == pad, 20000);
		assertFalse(Calls.calls(host, Calls.ALICE).getCalls(0).getSeen());
		host.stop();
	}

	/** The user of tel ends their newest call: 0 hangs up, 2 cancels. */
	private static void end(Host host, String tel, int type) {
		Calls.as(host, tel, 272, CommCall.EndCall.Request.newBuilder().setType(type)
				.setCallId(Calls.newestCall(host, tel)).build().toByteArray());
	}
}
