package vn.briveren.ott.jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.firebase.WalaFirebaseMessage;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.ui.DialPadActivity;
import vn.briveren.ott.sip.ui.VoipActivity;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * After a call out, a call answered and one declined, Dave's call reaches Alice's phone, the
 * app in the background, as a Firebase data message (besides the server's own push); the call screen
 * it opens loads the session anew, stays while it rings, connects and closes when Dave hangs up.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseCallTest {

	@Test
	public void callFromAPushMessageIsAnswered() throws Exception {
		Host host = Calls.start();
		String dave = "84904444444";
		host.server.addUser(dave, "Dave", "secret4");
		DialPadActivity pad = Calls.dialPad(host, host.signIn("0912345678", "secret1"));
		VoipActivity out = Calls.dial(host, pad, "0987654321", 0);
		host.until(() -> Calls.calls(host, Calls.BOB).getCallsCount() == 1, 20000);
		Calls.accept(host, Calls.BOB);
		host.until(() -> out.findViewById(R.id.voip_call_duration).getVisibility() == View.VISIBLE, 20000);
		host.click(out, R.id.voip_call_end_call);
		for (String caller : new String[]{Calls.BOB, Calls.CAROL}) {
			host.until(() -> host.top() == pad, 20000);
			Calls.settle(host);
			Calls.as(host, caller, 270, CommCall.MakeCall.Request.newBuilder().setType(0).setTel(Calls.ALICE).build().toByteArray());
			VoipActivity in = host.waitFor(VoipActivity.class, 20000);
			int ends = host.server.requests(272);
			host.click(in, caller.equals(Calls.BOB) ? R.id.voip_call_answer : R.id.voip_call_reject);
			if (caller.equals(Calls.BOB)) {
				host.until(() -> in.findViewById(R.id.voip_call_duration).getVisibility() == View.VISIBLE, 20000);
				end(host, caller);
			} else {
				host.until(() -> host.server.requests(272) > ends, 20000); // her call is over on the server only once the app's decline, sent in the background, gets there
			}
		}
		host.until(() -> host.top() == pad, 20000);
		Calls.settle(host);

		host.home();
		int logins = host.server.requests(103);
		CommCall.MakeCall.Reply made = Calls.as(host, dave, 270, CommCall.MakeCall.Request.newBuilder()
				.setType(0).setTel(Calls.ALICE).build().toByteArray()).getExtension(CommCall.MakeCall.iD);
		CommModel.Call call = Calls.calls(host, dave).getCalls(0);

		WalaFirebaseMessage push = Robolectric.buildService(WalaFirebaseMessage.class).create().get();
		push.onMessageReceived(new RemoteMessage.Builder("ott@fcm").addData("call_id", ByteStringUtils.walaEncode(made.getCallId()))
				.addData("type", "0").addData("call_type", "0").addData("time", String.valueOf(call.getStartTime()))
				.addData("caller_id", ByteStringUtils.walaEncode(call.getCallerId())).addData("caller_name", "Dave")
				.addData("caller_avatar", "").addData("caller_tel", dave).addData("host", made.getHost())
				.addData("port", String.valueOf(made.getPort())).build());
		VoipActivity voip = host.waitFor(VoipActivity.class, 20000);
		host.run(3000); // she answers after a few rings, the session loaded meanwhile
		assertSame(voip, host.top());
		host.click(voip, R.id.voip_call_answer);
		host.until(() -> voip.findViewById(R.id.voip_call_duration).getVisibility() == View.VISIBLE, 20000);
		assertEquals(dave, Calls.text(voip, R.id.voip_call_displayname));
		assertTrue(Calls.calls(host, dave).getCalls(0).getSeen());
		host.until(() -> host.server.requests(103) > logins, 20000);
		host.run(1000);
		end(host, dave);
		host.until(() -> !(host.top() instanceof VoipActivity), 20000);
		assertTrue(Calls.calls(host, dave).getCalls(0).getDuration() >= 1000);
		host.stop();
	}

	/** The user of tel hangs up their newest call. */
	private static void end(Host host, String tel) {
		Calls.as(host, tel, 272, CommCall.EndCall.Request.newBuilder().setType(0)
				.setCallId(Calls.newestCall(host, tel)).build().toByteArray());
	}
}
