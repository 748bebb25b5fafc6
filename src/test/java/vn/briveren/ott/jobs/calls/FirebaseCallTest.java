package vn.briveren.ott.jobs.calls;

import static org.junit.Assert.assertEquals;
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
import vn.briveren.ott.sip.ui.VoipActivity;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * Job 27: Bob's call reaches Alice's phone, the app in the background, as a Firebase data message
 * (besides the server's own push); the call screen it opens loads the session anew.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseCallTest {

	@Test
	public void callFromAPushMessageIsAnswered() throws Exception {
		Host host = Calls.start();
		host.signIn("0912345678", "secret1");
		host.home();
		int logins = host.server.requests(103);
		CommCall.MakeCall.Reply made = Calls.as(host, Calls.BOB, 270, CommCall.MakeCall.Request.newBuilder()
				.setType(0).setTel(Calls.ALICE).build().toByteArray()).getExtension(CommCall.MakeCall.iD);
		CommModel.Call call = Calls.calls(host, Calls.BOB).getCalls(0);

		WalaFirebaseMessage push = Robolectric.buildService(WalaFirebaseMessage.class).create().get();
		push.onMessageReceived(new RemoteMessage.Builder("ott@fcm").addData("call_id", ByteStringUtils.walaEncode(made.getCallId()))
				.addData("type", "0").addData("call_type", "0").addData("time", String.valueOf(call.getStartTime()))
				.addData("caller_id", ByteStringUtils.walaEncode(call.getCallerId())).addData("caller_name", "Bob")
				.addData("caller_avatar", "").addData("caller_tel", Calls.BOB).addData("host", made.getHost())
				.addData("port", String.valueOf(made.getPort())).build());
		VoipActivity voip = host.waitFor(VoipActivity.class, 20000);
		host.click(voip, R.id.voip_call_answer);
		host.until(() -> voip.findViewById(R.id.voip_call_duration).getVisibility() == View.VISIBLE, 20000);
		assertEquals(Calls.BOB, Calls.text(voip, R.id.voip_call_displayname));
		assertTrue(Calls.calls(host, Calls.BOB).getCalls(0).getSeen());
		host.until(() -> host.server.requests(103) > logins, 20000);
		host.stop();
	}
}
