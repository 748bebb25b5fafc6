/*
 * Sends two feedbacks through the feedback screen and checks that the server received both, in
 * order. It then opens the support and about pages from the side menu and waits for their texts.
 */
package vn.briveren.ott.jobs.me;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.setting.FeedbackActivity;
import vn.briveren.ott.view.activity.setting.ProductActivity;
import vn.briveren.ott.view.activity.setting.SupportActivity;
import vn.briveren.ott.view.fragment.SlideMenuFragment;

/** Two feedbacks of different kinds reach the stand-in; the support and about pages show. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobTest {

	@Test
	public void feedbackSupportAbout() throws Exception {
		Host host = Steps.signedIn();
		// Type 1 is sent before type 0; the expected list keeps that order, each entry being the
		// number, the bracketed type and the text.
		send(host, 1, "Calls drop after a minute");
		send(host, 0, "Please add dark mode");
		host.until(() -> host.server.feedback().size() == 2, 20000);
		assertEquals(Arrays.asList(Steps.TEL + " [1] Calls drop after a minute", Steps.TEL + " [0] Please add dark mode"),
				host.server.feedback());

		Steps.menu(host, SlideMenuFragment.MENU_SUPPORT, SupportActivity.class);
		Steps.sees(host, "For help with your account");
		// The support page is closed so the menu helper finds the home screen again and can open
		// the next row.
		host.top().finish();
		Steps.menu(host, SlideMenuFragment.MENU_ABOUT, ProductActivity.class);
		Steps.sees(host, "Version 6.0.9");
		host.stop();
	}

	private static void send(Host host, int type, String text) {
		// Each send opens the feedback screen anew from the menu; submitting returns to home,
		// which the last wait needs before the next send.
		FeedbackActivity feedback = Steps.menu(host, SlideMenuFragment.MENU_FEEDBACK, FeedbackActivity.class);
		((Spinner) feedback.findViewById(R.id.feedback_type)).setSelection(type);
		host.type(feedback, R.id.feedback_content, text);
		host.click(feedback, R.id.feedback_submit);
		host.waitFor(HomeActivity.class, 20000);
	}
}
