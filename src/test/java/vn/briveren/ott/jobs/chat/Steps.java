package vn.briveren.ott.jobs.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.protobuf.ByteString;

import java.util.List;
import com.google.protobuf.MessageLite;

import org.robolectric.shadows.ShadowDialog;

import vn.briveren.ott.host.OtherDevice;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.stubserver.StubServer;

/** The other user's device (server.call) and finding, tapping and long-pressing what a screen shows. */
final class Steps {

	private Steps() {
	}

	/** Runs an operation as the user of tel on another device; fails unless the server answers OK. */
	static CommModel.Reply call(StubServer server, String tel, int protocol, MessageLite request) {
		return OtherDevice.call(server, tel, protocol, request);
	}

	/** The 1:1 chat of tel with the user of other (E.164 digits). */
	static ByteString peerChat(StubServer server, String tel, String other) {
		return call(server, tel, 141, CommChat.CreateChat.Request.newBuilder().setTel(other).build())
				.getExtension(CommChat.CreateChat.iD).getChat().getChatId();
	}

	static CommModel.Message send(StubServer server, String tel, ByteString chatId, String text) {
		return call(server, tel, 173, CommMessage.SendMessage.Request.newBuilder().setMessage(CommModel.Message.newBuilder()
				.setChatId(chatId).setType(0).setData(CommModel.TextMessage.newBuilder().setText(text).build().toByteString()))
				.build()).getExtension(CommMessage.SendMessage.iD).getMessage();
	}

	/** The chats of tel as the server lists them. */
	static List<CommModel.Chat> chats(StubServer server, String tel) {
		return call(server, tel, 140, CommChat.ListChats.Request.getDefaultInstance()).getExtension(CommChat.ListChats.iD).getChatsList();
	}

	/** The messages of the chat that tel sees on the server. */
	static List<CommModel.Message> messages(StubServer server, String tel, ByteString chatId) {
		return call(server, tel, 170, CommMessage.ListMessage.Request.newBuilder().setChatId(chatId).build())
				.getExtension(CommMessage.ListMessage.iD).getMessagesList();
	}

	static String text(CommModel.Message m) {
		try {
			return CommModel.TextMessage.parseFrom(m.getData()).getText();
		} catch (com.google.protobuf.InvalidProtocolBufferException e) {
			throw new AssertionError(e);
		}
	}

	/** The newest dialog open on the top screen, if any, else the top screen. */
	static View root(Host host) {
		Activity top = host.top();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog.isShowing() && owner(dialog.getContext()) == top) {
				return dialog.getWindow().getDecorView();
			}
		}
		return top.getWindow().getDecorView();
	}

	private static Activity owner(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	/** A text view on screen with exactly this text, under view, or null. */
	static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
				&& view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static boolean shows(Host host, String text) {
		return find(root(host), text) != null;
	}

	/** Waits until the text shows, scrolling the lists on screen to it. */
	static TextView waitText(Host host, String text) {
		try {
			long plain = System.currentTimeMillis() + 3000; // a short-lived text (a snack bar) first
			host.until(() -> shows(host, text) || System.currentTimeMillis() > plain && reveal(host, root(host), text), 20000);
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + text + "\" on screen: " + onScreen(root(host)) + "\n" + host.describe());
		}
		return find(root(host), text);
	}

	/** The texts on screen under view. */
	static List<String> onScreen(View view) {
		List<String> out = new java.util.ArrayList<>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).length() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect())) {
				out.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					out.addAll(onScreen(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out;
	}

	private static boolean reveal(Host host, View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			for (int p = list.getCount() - 1; p >= 0; p--) {
				list.setSelection(p);
				host.step();
				if (shows(host, text)) {
					return true;
				}
			}
			return false;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (reveal(host, ((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Types into the field with this id on the open dialog or the top screen. */
	static void type(Host host, int id, String text) {
		((TextView) root(host).findViewById(id)).setText(text);
		host.step();
	}

	/** Taps what shows the text: the first clickable view around it, or its row in a list. */
	static void tap(Host host, String text) {
		View view = waitText(host, text);
		for (View v = view; v != null; v = parent(v)) {
			if (parent(v) instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent(v);
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				host.step();
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				settle(host);
				return;
			}
		}
		throw new AssertionError("nothing handles a tap on " + text);
	}

	/** Opens the home screen's drawer with the toolbar's menu button. */
	static void openDrawer(Host host, vn.briveren.ott.view.activity.HomeActivity home) {
		ViewGroup toolbar = home.findViewById(vn.briveren.ott.R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (home.getString(vn.briveren.ott.R.string.home_drawer_open).contentEquals(String.valueOf(child.getContentDescription()))) {
				child.performClick();
			}
		}
		settle(host);
	}

	/** The first view of the type under view, or null. */
	static <T> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the chat screen's settings drawer (its "Settings" menu item) until it shows the text. */
	static vn.briveren.ott.view.activity.ChatActivity chatSettings(Host host, String shown) {
		vn.briveren.ott.view.activity.ChatActivity screen = host.waitFor(vn.briveren.ott.view.activity.ChatActivity.class, 10000);
		androidx.drawerlayout.widget.DrawerLayout layout = screen.findViewById(vn.briveren.ott.R.id.drawer_layout);
		View drawer = screen.findViewById(vn.briveren.ott.R.id.right_drawer);
		long end = System.currentTimeMillis() + 20000;
		settle(host); // coming back to the chat closes the drawer
		while (!layout.isDrawerOpen(drawer) || !shows(host, shown)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no settings showing " + shown + ": " + onScreen(root(host)));
			}
			if (!layout.isDrawerVisible(drawer)) {
				tap(host, "Settings");
			}
			settle(host);
		}
		return screen;
	}

	/** The back key on the top screen. */
	static void back(Host host) {
		host.top().onBackPressed();
		settle(host);
	}

	/** Lets scrolling views (a pager turning to a tab) finish as the phone's frames would. */
	static void settle(Host host) {
		long end = System.currentTimeMillis() + 700;
		while (System.currentTimeMillis() < end) {
			host.run(20);
			computeScroll(host.top().getWindow().getDecorView());
		}
	}

	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				computeScroll(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** Swipes the list row that shows the text from right to left (opens its swipe menu). */
	static void swipeLeft(Host host, String text) {
		View view = waitText(host, text);
		View row = view;
		while (!(parent(row) instanceof AbsListView)) {
			row = parent(row);
		}
		AbsListView list = (AbsListView) parent(row);
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
		settle(host);
	}

	/** Long-presses what shows the text: the first long-clickable view around it, or its row in a list. */
	static void press(Host host, String text) {
		View view = waitText(host, text);
		for (View v = view; v != null; v = parent(v)) {
			if (v.isLongClickable() && v.performLongClick()) {
				host.step();
				return;
			}
			if (parent(v) instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent(v);
				int position = list.getPositionForView(v);
				list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
				host.step();
				return;
			}
		}
		throw new AssertionError("nothing handles a long press on " + text);
	}

	private static View parent(View v) {
		ViewParent p = v.getParent();
		return p instanceof View ? (View) p : null;
	}
}
