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

/** Job 27: a call out from an unpaid line is refused; the app offers the e-wallet. */
@RunWith(RobolectricTestRunner.class)
public class PaidCallTest {

	@Test
	public void unpaidCallOutIsRefusedWithTheWalletPopup() throws Exception {
		Host host = Calls.start();
		DialPadActivity pad = Calls.dialPad(host, host.signIn("0912345678", "secret1"));
		host.type(pad, R.id.dial_pad_digits, "0901234567");
		host.click(pad, R.id.dial_pad_call);
		Calls.choose(host, "call-selected", 0);
		VoipActivity voip = host.waitFor(VoipActivity.class, 20000);
		assertEquals("Call out", Calls.text(voip, R.id.voip_call_type));

		AlertDialog popup = (AlertDialog) Calls.dialog(host, "popup-confirm").getDialog();
		assertEquals("Your e-wallet is empty. Top up now?", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(ElectronicWalletActivity.class, 20000);
		assertEquals("84901234567", Calls.calls(host, Calls.ALICE).getCalls(0).getCalleeTel());
		host.stop();
	}
}
