/*
 * Answers Bob's incoming call on Alice's device, sends the app home and checks that a floating
 * bubble shows. It then checks that touching the bubble brings back the call screen with the timer
 * still going, and that the ended call recorded at least the time spent in the background. The
 * bubble is found among the windows held by Robolectric's window manager. The drawn view holds
 * call_overlay_name; the view that takes touches does not.
 */
package vn.briveren.ott.jobs.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.ui.VoipActivity;

/** While Alice's call runs in the background a bubble shows; a tap on it brings the call back. */
@RunWith(RobolectricTestRunner.class)
public class CallOverlayTest {

	@Test
	public void bubbleWhileTheCallRunsInTheBackground() throws Exception {
		Host host = Calls.start();
		host.signIn("0912345678", "secret1");
		Calls.as(host, Calls.BOB, 270, CommCall.MakeCall.Request.newBuilder().setType(0).setTel(Calls.ALICE).build().toByteArray());
		VoipActivity voip = host.waitFor(VoipActivity.class, 20000);
		host.click(voip, R.id.voip_call_answer);
		host.until(() -> voip.findViewById(R.id.voip_call_duration).getVisibility() == View.VISIBLE, 20000);
		// While the call screen is in front, the bubble window exists but stays invisible.
		assertEquals(View.INVISIBLE, bubble(false).getVisibility());

		host.home();
		// These 1500 ms let the bubble show and also add to the call's length, which the duration
		// check at the end needs.
		host.run(1500);
		assertEquals(View.VISIBLE, bubble(false).getVisibility());
		long now = SystemClock.uptimeMillis();
		// The touch window gets a down and an up at the same point, 10 by 10, 50 ms apart and with
		// no move between, which makes a tap.
		bubble(true).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bubble(true).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		VoipActivity back = host.waitFor(VoipActivity.class, 20000);
		host.until(() -> back.findViewById(R.id.voip_call_duration).getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.INVISIBLE, bubble(false).getVisibility());
		assertNotEquals("0:00", Calls.text(back, R.id.voip_call_duration)); // the call's time runs on

		host.click(back, R.id.voip_call_end_call);
		host.until(() -> !(host.top() instanceof VoipActivity), 20000);
		assertTrue(Calls.calls(host, Calls.BOB).getCalls(0).getDuration() >= 1500);
		host.stop();
	}

	/** The bubble's windows: the one drawn, or the one that takes the touches. */
	private static View bubble(boolean touch) {
		WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Returns the first TYPE_PHONE window whose having call_overlay_name fits what was asked;
		// if none fits, the assertion error fails the test.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE
					&& touch == (view.findViewById(R.id.call_overlay_name) == null)) {
				return view;
			}
		}
		throw new AssertionError("no call bubble");
	}
}
