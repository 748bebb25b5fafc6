/*
 * Sends two emoji from the emoji panel and checks both the stored text and the image spans in the
 * bubble, then counts the same way for a friend's text. It then shows the sticker panel empty and
 * downloads a pack from the store's detail page. Two stickers are sent from the refreshed grid,
 * and a friend's sticker is checked to show as an image.
 */
package vn.briveren.ott.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.host.Host;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.StickerMessage;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.StoreStickerAllItemActivity;
import vn.briveren.ott.view.activity.StoreStickerItemDetailActivity;

/** Emoji from the emoji panel, stickers from the sticker panel and the sticker store. */
@RunWith(RobolectricTestRunner.class)
public class EmojiStickerJobTest {

	@Test
	public void emojiAndStickersGoBothWays() throws Exception {
		Host host = new Host();
		ChatActivity chat = Steps.openChat(host);

		// Emoji: the first tap shows the keyboard, the second opens the emoji panel; two emoji, then send.
		Steps.tab(host, chat, 0);
		Steps.tab(host, chat, 0);
		GridView emoji = chat.findViewById(R.id.emoji_grid);
		emoji.performItemClick(null, 0, 0);
		emoji.performItemClick(null, 2, 2);
		host.click(chat, R.id.send);
		Message mine = Steps.waitShown(host, chat, Message.Type.TEXT, true);
		// The two picks are stored as the codes ":)" and ":D" run together, while the bubble
		// replaces them with two image spans.
		assertEquals(":):D", CommModel.TextMessage.parseFrom(last(Steps.stored(host)).getData()).getText());
		assertEquals(2, emoticons(Steps.onScreen(host, chat, mine).findViewById(R.id.me_message)));
		// The friend's text holds two codes among plain words, and the count expects exactly those
		// two to become images.
		Steps.friendSends(host, 0, CommModel.TextMessage.newBuilder().setText("hi :P and :(").build());
		assertEquals(2, emoticons(Steps.onScreen(host, chat, Steps.waitShown(host, chat, Message.Type.TEXT, false))
				.findViewById(R.id.friend_message)));

		// Stickers: no pack downloaded yet; the store lists the packs, one is downloaded from its page.
		Steps.tab(host, chat, 3);
		RecyclerView icons = chat.findViewById(R.id.sticker_gridview);
		// No pack is downloaded yet, so the grid starts with no items.
		assertEquals(0, icons.getAdapter().getItemCount());
		host.click(chat, R.id.rl_add_sticker);
		StoreStickerAllItemActivity store = host.waitFor(StoreStickerAllItemActivity.class, 5000);
		RecyclerView packs = store.findViewById(R.id.rv_store_sticker_all_pack);
		host.until(() -> packs.getChildCount() == 2, 5000);
		packs.getChildAt(1).performClick();
		StoreStickerItemDetailActivity detail = host.waitFor(StoreStickerItemDetailActivity.class, 5000);
		// The detail page must name the pack whose row was tapped.
		assertEquals(((TextView) packs.getChildAt(1).findViewById(R.id.tv_store_sticker_name)).getText(),
				((TextView) detail.findViewById(R.id.tv_store_detail_sticker_pack_name)).getText());
		host.click(detail, R.id.btn_store_sticker_dtail_pack_download);
		// The download is confirmed on the server by listing stickers as the same user: entry 1
		// must be marked downloaded, and after that the button must stop being clickable.
		host.until(() -> Steps.call(host, Steps.ME, 123, CommProfile.ListSticker.Request.getDefaultInstance(),
				CommProfile.ListSticker.iD).getStickers(1).getDownloaded(), 5000);
		host.until(() -> !detail.findViewById(R.id.btn_store_sticker_dtail_pack_download).isClickable(), 5000);
		detail.onBackPressed();
		// Backing out of both store screens returns to the same chat, whose grid must now hold
		// more than two children.
		host.waitFor(StoreStickerAllItemActivity.class, 5000).onBackPressed();
		host.waitFor(ChatActivity.class, 5000);
		RecyclerView grid = chat.findViewById(R.id.sticker_gridview);
		host.until(() -> grid.getChildCount() > 2, 5000);
		grid.getChildAt(1).performClick();
		grid.getChildAt(2).performClick();
		// The wait is on all stored messages reaching five; only the sticker ones are parsed after
		// that.
		host.until(() -> Steps.stored(host).size() == 5, 10000);
		List<String> sent = new ArrayList<>();
		for (CommModel.StickerMessage sticker : Steps.stored(host, 5, CommModel.StickerMessage.parser())) {
			sent.add(sticker.getUrl());
			assertEquals(2, sticker.getPackageId()); // the pack shown in the grid, not 0
		}
		// Compared as sets, so the order in which the two stickers were stored does not matter.
		assertEquals(new HashSet<>(Arrays.asList("sticker/2/2.png", "sticker/2/3.png")), new HashSet<>(sent));

		// The friend's sticker shows as an image, not as a bubble of text.
		Steps.friendSends(host, 5, CommModel.StickerMessage.newBuilder().setUrl("sticker/1/3.png").setPackageId(1).build());
		Message theirs = Steps.waitShown(host, chat, Message.Type.STICKER, false);
		// endsWith lets the shown URL carry a prefix before the path that was sent.
		assertTrue(((StickerMessage) theirs.getData()).getUrl().endsWith("sticker/1/3.png"));
		assertEquals(View.VISIBLE, Steps.onScreen(host, chat, theirs).findViewById(R.id.friend_photo).getVisibility());
		host.stop();
	}

	private static CommModel.Message last(List<CommModel.Message> messages) {
		// Throws IndexOutOfBoundsException on an empty list; the test calls it only after its own
		// message has been shown.
		return messages.get(messages.size() - 1);
	}

	private static int emoticons(TextView view) {
		// Counts every ImageSpan over the whole text, the form in which the bubble shows each
		// emoticon.
		return ((Spanned) view.getText()).getSpans(0, view.length(), ImageSpan.class).length;
	}
}
