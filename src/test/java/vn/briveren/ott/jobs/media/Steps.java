package vn.briveren.ott.jobs.media;

import android.app.DownloadManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import vn.briveren.ott.host.OtherDevice;
import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.HomeActivity;

/** Steps the media jobs share: two users, the first signed in on the app, their chat open. */
final class Steps {

	static final String ME = "84912345678", FRIEND = "84987654321", THIRD = "84977777777";

	private Steps() {
	}

	/**
	 * Signs ME in (FRIEND and THIRD in the contacts); FRIEND (from another device) starts a 1:1
	 * chat; ME opens it from the chat list.
	 */
	static ChatActivity openChat(Host host) {
		host.server.addUser(ME, "An", "secret1");
		host.server.addUser(FRIEND, "Binh", "secret2");
		host.server.addUser(THIRD, "Chi", "secret3");
		call(host, ME, 202, CommContact.AddContact.Request.newBuilder().setTel(FRIEND).setName("Binh").build(), CommContact.AddContact.iD);
		call(host, ME, 202, CommContact.AddContact.Request.newBuilder().setTel(THIRD).setName("Chi").build(), CommContact.AddContact.iD);
		HomeActivity home = host.signIn("0912345678", "secret1");
		chatId = call(host, FRIEND, 141, CommChat.CreateChat.Request.newBuilder().setTel(ME).build(), CommChat.CreateChat.iD)
				.getChat().getChatId();
		ListView list = home.findViewById(R.id.chat_list);
		host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
		list.performItemClick(null, 0, 0);
		return host.waitFor(ChatActivity.class, 20000);
	}

	static ByteString chatId;

	/** Taps a tab of the chat's feature bar (0 text/emoji, 1 camera, 2 gallery, 3 sticker, 4 contact, 5 location, 6 voice, 7 file). */
	static void tab(Host host, ChatActivity chat, int position) {
		((ViewGroup) chat.findViewById(R.id.tab_pager)).getChildAt(position).performClick();
		host.run(300);
	}

	/** The messages that the chat screen lists, oldest first. */
	static List<Message> shown(ChatActivity chat) {
		StickyListHeadersListView list = chat.findViewById(R.id.chat_message_list);
		List<Message> out = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add((Message) list.getAdapter().getItem(i));
		}
		return out;
	}

	/** The row on screen that shows a message (the chat scrolled to it). */
	static View onScreen(Host host, ChatActivity chat, Message message) {
		StickyListHeadersListView list = chat.findViewById(R.id.chat_message_list);
		int position = shown(chat).indexOf(message);
		list.setSelection(position);
		host.run(200);
		return list.getListChildAt(position - list.getFirstVisiblePosition());
	}

	/** Touches a view: down, and up after ms (a hold; 0 = a tap). */
	static void press(Host host, View view, long ms) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		if (ms > 0) {
			host.run(ms);
		}
		now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		host.run(200);
	}

	/** Taps a child of a view that takes the touches itself (a grid with a touch listener). */
	static void tap(Host host, View parent, View child) {
		long now = SystemClock.uptimeMillis();
		float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.run(200);
	}

	/** Clicks the shown view (button, menu entry) that bears this text. */
	static void clickText(Host host, View root, String text) {
		View view = find(root, text);
		if (view == null || !view.performClick()) {
			throw new AssertionError("nothing to click shows " + text + "\n" + host.describe());
		}
		host.run(300);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The phone's download service: fetches what the app queued into the files it named; returns them. */
	static List<File> runDownloads() {
		ShadowDownloadManager manager = Shadows.shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE));
		List<File> done = new ArrayList<>();
		for (long id = 0; done.size() < manager.getRequestCount() && id < 100; id++) {
			DownloadManager.Request request = manager.getRequest(id);
			if (request != null) {
				ShadowDownloadManager.ShadowRequest queued = Shadows.shadowOf(request);
				File file = new File(queued.getDestination().getPath());
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(fetch(new URL(queued.getUri().toString())));
				} catch (IOException e) {
					throw new AssertionError(e);
				}
				done.add(file);
			}
		}
		return done;
	}

	/** The bytes the stand-in serves for a stored file's path. */
	static byte[] served(Host host, String path) {
		try {
			return fetch(new URL(host.server.getApiRoot().replace("/vt/r/", "/") + path));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] fetch(URL url) {
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the chat shows a message of this type from me (mine) or from the friend, sent (it has its server id). */
	static Message waitShown(Host host, ChatActivity chat, Message.Type type, boolean mine) {
		Message[] found = new Message[1];
		host.until(() -> {
			for (Message m : shown(chat)) {
				if (m.getType() == type && m.isMine() == mine && m.getStatus() != Message.Status.MSG_SENDING) {
					found[0] = m;
				}
			}
			return found[0] != null;
		}, 20000);
		return found[0];
	}

	/** The messages of the chat as the server keeps them, read as FRIEND. */
	static List<CommModel.Message> stored(Host host) {
		return stored(host, FRIEND, chatId);
	}

	/** The messages of a chat as the server keeps them, read as a member of it. */
	static List<CommModel.Message> stored(Host host, String reader, ByteString chat) {
		return call(host, reader, 170, CommMessage.ListMessage.Request.newBuilder().setChatId(chat).build(),
				CommMessage.ListMessage.iD).getMessagesList();
	}

	/** The data of the messages of this wire type in the chat (as FRIEND sees it), parsed. */
	static <T> List<T> stored(Host host, int type, Parser<T> parser) {
		return data(stored(host), type, parser);
	}

	/** The data of the messages of this wire type, parsed. */
	static <T> List<T> data(List<CommModel.Message> messages, int type, Parser<T> parser) {
		List<T> out = new ArrayList<>();
		for (CommModel.Message m : messages) {
			if (m.getType() == type) {
				try {
					out.add(parser.parseFrom(m.getData()));
				} catch (InvalidProtocolBufferException e) {
					throw new AssertionError(e);
				}
			}
		}
		return out;
	}

	/** FRIEND sends a message of this wire type to the chat. */
	static void friendSends(Host host, int type, MessageLite data) {
		call(host, FRIEND, 173, CommMessage.SendMessage.Request.newBuilder().setMessage(CommModel.Message.newBuilder()
				.setChatId(chatId).setType(type).setData(data.toByteString())).build(), CommMessage.SendMessage.iD);
	}

	/** Runs one operation as the user of tel on the stand-in (another device) and returns its reply. */
	static <T> T call(Host host, String tel, int protocol, MessageLite request,
			GeneratedMessage.GeneratedExtension<CommModel.Reply, T> ext) {
		return OtherDevice.call(host.server, tel, protocol, request).getExtension(ext);
	}
}
