/*
 * Bob and then Carol call Alice through the server while she is signed in. Bob's call is answered
 * and then ended by Bob after a second; Carol's is declined on the call screen. Alice's list on
 * the server, newest first, must then show Carol's call as not seen and Bob's as seen, with at
 * least 1000 ms of talk.
 */
package vn.briveren.ott.jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.ui.VoipActivity;
import vn.briveren.ott.view.activity.HomeActivity;

/** Calls to Alice pushed by the server: Bob's is answered, Carol's declined. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	@Test
	public void answerOneCallAndDeclineAnother() throws Exception {
		Host host = Calls.start();
		host.signIn("0912345678", "secret1");
		Calls.as(host, Calls.BOB, 270, CommCall.MakeCall.Request.newBuilder().setType(0).setTel(Calls.ALICE).build().toByteArray());
		VoipActivity voip = host.waitFor(VoipActivity.class, 20000);
		assertEquals("Calling...", Calls.text(voip, R.id.voip_call_status));
		host.click(voip, R.id.voip_call_answer);
		host.until(() -> voip.findViewById(R.id.voip_call_duration).getVisibility() == View.VISIBLE, 20000);
		// This second of talk before Bob ends the call is what the duration check at the end
		// relies on.
		host.run(1000);
		Calls.as(host, Calls.BOB, 272, CommCall.EndCall.Request.newBuilder().setType(0)
				.setCallId(Calls.newestCall(host, Calls.BOB)).build().toByteArray());
		host.waitFor(HomeActivity.class, 20000);
		// Carol calls only once the SIP service of Bob's call has stopped.
		Calls.settle(host);

		Calls.as(host, Calls.CAROL, 270, CommCall.MakeCall.Request.newBuilder().setType(0).setTel(Calls.ALICE).build().toByteArray());
		VoipActivity second = host.waitFor(VoipActivity.class, 20000);
		host.click(second, R.id.voip_call_reject);
		host.waitFor(HomeActivity.class, 20000);

		CommCall.ListCalls.Reply calls = Calls.calls(host, Calls.ALICE);
		// Index 0 is Carol's declined call because the list comes newest first.
		CommModel.Call declined = calls.getCalls(0), answered = calls.getCalls(1);
		assertEquals(Calls.CAROL, declined.getCallerTel());
		assertFalse(declined.getSeen());
		assertEquals(Calls.BOB, answered.getCallerTel());
		assertTrue(answered.getSeen() && answered.getDuration() >= 1000);
		host.stop();
	}
}
