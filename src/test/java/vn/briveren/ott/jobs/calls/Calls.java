package vn.briveren.ott.jobs.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.InvalidProtocolBufferException;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.sip.service.SipService;
import vn.briveren.ott.sip.ui.DialPadActivity;
import vn.briveren.ott.sip.ui.VoipActivity;
import vn.briveren.ott.view.activity.HomeActivity;

/** Steps of the call jobs: the users, another user's device on the stand-in, the app's dialogs. */
final class Calls {
	static final String ALICE = "84912345678", BOB = "84987654321", CAROL = "84903333333";

	private Calls() {
	}

	/** The stand-in with Alice (who signs in on the app), Bob and Carol; media plays as on a phone. */
	static Host start() throws Exception {
		ShadowLog.stream = System.out;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Host host = new Host();
		host.server.addUser(ALICE, "Alice", "secret1");
		host.server.addUser(BOB, "Bob", "secret2");
		host.server.addUser(CAROL, "Carol", "secret3");
		return host;
	}

	/** The dialog fragment shown under tag on the top screen, once it shows. */
	static DialogFragment dialog(Host host, String tag) {
		host.until(() -> host.top() instanceof FragmentActivity
				&& ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag) != null, 20000);
		return (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Taps item i of the list dialog shown under tag. */
	static void choose(Host host, String tag, int i) {
		((AlertDialog) dialog(host, tag).getDialog()).getListView().performItemClick(null, i, i);
		host.step();
	}

	/** Runs an operation as the user of tel from another device. */
	static CommModel.Reply as(Host host, String tel, int protocol, byte[] request) {
		ExtensionRegistry registry = ExtensionRegistry.newInstance();
		CommCall.registerAllExtensions(registry);
		try {
			return CommModel.Reply.parseFrom(host.server.call(tel, protocol, request), registry);
		} catch (InvalidProtocolBufferException e) {
			throw new AssertionError(e);
		}
	}

	/** The user's calls on the server, newest first. */
	static CommCall.ListCalls.Reply calls(Host host, String tel) {
		return as(host, tel, 274, CommCall.ListCalls.Request.getDefaultInstance().toByteArray()).getExtension(CommCall.ListCalls.iD);
	}

	static ByteString newestCall(Host host, String tel) {
		return calls(host, tel).getCalls(0).getCallId();
	}

	/** From the home screen: the calls tab, then its button opens the dial pad. */
	static DialPadActivity dialPad(Host host, HomeActivity home) {
		((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
		host.run(300);
		host.click(home, R.id.home_fab);
		return host.waitFor(DialPadActivity.class, 20000);
	}

	/** Dials number on the pad and takes item i of the call types (0 for a free call to a user), until the call screen shows. */
	static VoipActivity dial(Host host, DialPadActivity pad, String number, int i) {
		host.type(pad, R.id.dial_pad_digits, number);
		host.click(pad, R.id.dial_pad_call);
		choose(host, "call-selected", i);
		return host.waitFor(VoipActivity.class, 20000);
	}

	/** Presses the key labelled k of a keypad under root. */
	static void key(Host host, View root, String k) {
		if (root instanceof Button && k.contentEquals(((Button) root).getText())) {
			root.performClick();
			host.step();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				key(host, ((ViewGroup) root).getChildAt(i), k);
			}
		}
	}

	/** The callee of tel answers its newest call on another device. */
	static void accept(Host host, String tel) {
		as(host, tel, 271, CommCall.AcceptCall.Request.newBuilder().setCallId(newestCall(host, tel))
				.setCalleeSessionId("7").build().toByteArray());
	}

	/** Until the SIP service of the last call has stopped (its process ended), as before a next call. */
	static void settle(Host host) {
		host.until(() -> host.service(SipService.class) == null, 20000);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
