package vn.briveren.ott.jobs.calls;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.ui.DialPadActivity;
import vn.briveren.ott.sip.ui.VoipActivity;
import vn.briveren.ott.view.activity.account.ElectronicWalletActivity;

/** A call out from an unpaid line is refused, each time; the app offers the e-wallet. */
@RunWith(RobolectricTestRunner.class)
public class PaidCallTest {

	@Test
	public void unpaidCallOutIsRefusedWithTheWalletPopup() throws Exception {
		Host host = Calls.start();
		DialPadActivity pad = Calls.dialPad(host, host.signIn("0912345678", "secret1"));
		VoipActivity voip = Calls.dial(host, pad, "0901234567", 0);
		assertEquals("Call out", Calls.text(voip, R.id.voip_call_type));

		popup(host).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.until(() -> host.top() == pad, 20000);
		Calls.settle(host);

		// the refused call is over: a call out to a user's number is refused the same way
		Calls.dial(host, pad, "0987654321", 1);
		popup(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(ElectronicWalletActivity.class, 20000);
		assertEquals(Calls.BOB, Calls.calls(host, Calls.ALICE).getCalls(0).getCalleeTel());
		assertEquals("84901234567", Calls.calls(host, Calls.ALICE).getCalls(1).getCalleeTel());
		host.stop();
	}

	/** The e-wallet offer on the call screen. */
	private static AlertDialog popup(Host host) {
		AlertDialog popup = (AlertDialog) Calls.dialog(host, "popup-confirm").getDialog();
		assertEquals("Your e-wallet is empty. Top up now?", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
		return popup;
	}
}
