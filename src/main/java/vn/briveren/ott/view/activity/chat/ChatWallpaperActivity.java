/*
 * Lets the user pick a chat background from a grid built of wallpaper files saved in the chat
 * wallpaper directory, followed by eight bundled asset images. Tapping a cell makes it the
 * adapter's current selection and redraws the check marks. A long press also fades in a preview of
 * the full image and hides it again 2.5 seconds later through mHandler. The done button writes the
 * selection to the active chat, and to every stored chat when the apply-all box is checked. It
 * then saves them through SqlDatabaseManager, posts update events on the app bus and closes the
 * screen.
 */
package vn.briveren.ott.view.activity.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.others.Wallpaper;
import vn.briveren.ott.model.others.WallpaperList;
import vn.briveren.ott.pubsub.event.UpdateChatListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateWallpaperEvent;
import vn.briveren.ott.utils.ChatUtils;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.WalaBaseAdapter;

public class ChatWallpaperActivity extends BaseActivity {
	private WallpaperAdapter mAdapter;
	private GridView mGrid;
	private CheckBox mApplyAll;
	private WalaImageView mPreviewBG;
	private LinearLayout mPreviewFrame;
	private TextView mDone;
	private Handler mHandler;

	private WallpaperList wallpaperList = new WallpaperList();
	private WallpaperList sdcardWallpaperList = new WallpaperList();

	/**
	 * Caches the three child views of a grid cell; bindingView stores it as the cell's tag so the
	 * view lookups run once per inflated cell.
	 */
	public static class WallpaperViewHolder {
		private WalaImageView image;
		private ToggleButton check;
		private WalaImageView delete;
	}

	/**
	 * Grid adapter over wallpaperList that also remembers which wallpaper is selected. getView
	 * binds each cell through the activity's bindingView and marks it checked when Wallpaper.check
	 * matches it with that selection.
	 */
	private class WallpaperAdapter extends WalaBaseAdapter<WallpaperList> {
		private Context context = null;
		/**
		 * Null until the chat's own wallpaper or a grid click sets it; the done button writes
		 * whatever it holds, null included.
		 */
		private Wallpaper wallpaperCurrent = null;
		private AbsListView.LayoutParams params;

		public WallpaperAdapter(Context context, WallpaperList wallpaperList) {
			super(context, wallpaperList);
			this.context = context;
			// Cell height is a third of the screen width less 12 dp. For example, width 1080 px
			// and density 3 give (1080 - 36) / 3 = 348 px. The int cast applies before the
			// division, which is then integer division.
			int buttonHeight = (int) (AppResManager.getInstance().getScreenWidth() - AppResManager.getInstance().getMetrics().density * 12) / 3;
			params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, buttonHeight);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_wallpaper_item, parent, false);
			}
			Wallpaper wallpaper = (Wallpaper) getItem(position);
			boolean check = Wallpaper.check(wallpaper, wallpaperCurrent);
			bindingView(context, convertView, wallpaper, check);
			convertView.setLayoutParams(params);
			return convertView;
		}

		public Wallpaper getWallpaperCurrent() {
			return wallpaperCurrent;
		}

		public void setWallpaperCurrent(Wallpaper wallpaperCurrent) {
			this.wallpaperCurrent = wallpaperCurrent;
		}

		@Override
		public <H extends BaseFilter> H getBaseFilter() {
			return null;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.wallpager_chat_select);
		setContentView(R.layout.chat_wallpaper);
		mHandler = new Handler();

		mGrid = (GridView) findViewById(R.id.chat_wallpaper_grid);
		mApplyAll = (CheckBox) findViewById(R.id.chat_wallpaper_apply_all);
		mDone = (TextView) findViewById(R.id.chat_wallpaper_done);
		mPreviewFrame = (LinearLayout) findViewById(R.id.chat_wallpaper_preview);
		mPreviewBG = (WalaImageView) findViewById(R.id.chat_wallpaper_bg_preview);
		ViewGroup.LayoutParams layoutParams = mPreviewBG.getLayoutParams();
		// Preview height is 200 dp scaled by the chat background's height-to-width ratio. With
		// density 2 and a 1080 by 1920 background it is 200 * 2 * 1920 / 1080 = 711 px after
		// truncation.
		layoutParams.height = (int) (200 * AppResManager.getInstance().getMetrics().density * AppResManager.getInstance().getChatBGHeight() / AppResManager.getInstance().getChatBGWidth());
		mApplyAll.setChecked(false);

		mAdapter = new WallpaperAdapter(getApplicationContext(), wallpaperList);
		mGrid.setAdapter(mAdapter);

		// Must follow the adapter's creation because loadWallpaper ends with
		// mAdapter.notifyDataSetChanged().
		loadWallpaper();

		// Preselects the open chat's saved wallpaper so its cell shows checked; with no active
		// chat or no saved wallpaper, nothing is selected.
		if (ChatManager.getInstance().active()) {
			if (ChatManager.getInstance().getChat().getWallpaper() != null) {
				mAdapter.setWallpaperCurrent(ChatManager.getInstance().getChat().getWallpaper());
			}
		}

		mDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Apply-all writes the selection into every stored chat and saves each one, then
				// posts one list update with the whole map; an empty map skips the post.
				if (mApplyAll.isChecked()) {
					Map<String, Chat> chatList = SqlDatabaseManager.getInstance().getChatList();
					if (chatList.size() > 0) {
						for (Chat chat : chatList.values()) {
							chat.setWallpaper(mAdapter.getWallpaperCurrent());
							SqlDatabaseManager.getInstance().insertChat(chat);
						}
						AppBusManager.getInstance().post(new UpdateChatListViewEvent(chatList));

					}
				}
				if (ChatManager.getInstance().active()) {
					Chat chat = ChatManager.getInstance().getChat();
					chat.setWallpaper(mAdapter.getWallpaperCurrent());
					AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
					// Posted sticky so a subscriber that registers after this screen closes still
					// receives the wallpaper change.
					AppBusManager.getInstance().postSticky(new UpdateWallpaperEvent());
					SqlDatabaseManager.getInstance().insertChat(chat);
					finish();
				} else {
					showSnackBar(R.string.system_error);
				}
				finish();
			}
		});

		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions below wallpaperList.mapSize() are taken; others are ignored.
				// notifyDataSetChanged then redraws so the check mark moves to the tapped cell.
				if (position < wallpaperList.mapSize()) {
					Wallpaper wallpaper = wallpaperList.get(position);
					mAdapter.setWallpaperCurrent(wallpaper);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < wallpaperList.mapSize()) {
					Wallpaper wallpaper = wallpaperList.get(position);
					mAdapter.setWallpaperCurrent(wallpaper);

					if (mPreviewFrame.getVisibility() != View.VISIBLE) {
						Utils.fadeAnimation(mPreviewFrame, true);
					}

					InputStream open = null;
					try {
						// The full image is opened from the app assets by its path. If that fails,
						// the stack trace is printed and the preview keeps its previous image.
						open = getApplicationContext().getAssets().open(wallpaper.getImage());
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (open != null) {
						mPreviewBG.setImageDrawable(Drawable.createFromStream(open, null));
						try {
							open.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// hide the preview again after a short delay
					mHandler.removeCallbacks(mHidePreview);
					// removeCallbacks drops any pending hide first, so the preview stays for 2500
					// ms after the latest long press rather than the first.
					mHandler.postDelayed(mHidePreview, 2500);
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
		return super.onCreateOptionsMenu(menu);
	}

	private Runnable mHidePreview = new Runnable() {
		@Override
		public void run() {
			// mHandler was created on the main thread, so run already executes there and
			// runOnUiThread runs the fade at once.
			runOnUiThread(new Runnable() {
				public void run() {
					Utils.fadeAnimation(mPreviewFrame, false);
				}
			});
		}
	};

	/**
	 * Rebuilds both lists on each call; the grid adapter is bound to wallpaperList, which holds the
	 * saved SDCARD wallpapers (older ids, so listed first) and then the eight bundled ones.
	 */
	public void loadWallpaper() {
		// Both lists are cleared first so repeated calls do not append duplicates.
		wallpaperList.clearData();
		sdcardWallpaperList.clearData();
		String walapath = ChatUtils.getChatUtils(this).getWallpaperDir() + File.separator;
		File wala = new File(walapath);
		if (wala.isDirectory()) {
			// The directory is read only when it exists as a directory; its files keep the order
			// listFiles returns them in.
			for (File file : wala.listFiles()) {
				// Every plain file in the wallpaper directory except .nomedia becomes an SDCARD
				// wallpaper whose image and thumb share one path, shown in the grid too.
				if (file.isFile() && !file.getName().equalsIgnoreCase(".nomedia")) {
					Wallpaper wallpaper = new Wallpaper(Wallpaper.Type.SDCARD, file.getAbsolutePath(), file.getAbsolutePath());
					sdcardWallpaperList.add(wallpaper);
					wallpaperList.add(wallpaper);
				}
			}
		}
		// Eight bundled wallpapers named 0 to 7, each with a full image under wallpaper/ and a
		// thumbnail under wallpaper/thumb/.
		for (int id = 0; id < 8; id++) {
			Wallpaper wallpaper = new Wallpaper();
			wallpaper.setType(Wallpaper.Type.ASSET);
			wallpaper.setImage("wallpaper/" + id + ".png");
			wallpaper.setThumb("wallpaper/thumb/" + id + ".png");
			wallpaperList.add(wallpaper);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void bindingView(Context context, View view, final Wallpaper wallpaper, Boolean check) {
		WallpaperViewHolder holder = (WallpaperViewHolder) view.getTag();
		if (holder == null) {
			holder = new WallpaperViewHolder();
			view.setTag(holder);
			holder.image = (WalaImageView) view.findViewById(R.id.chat_wallpaper_item_image);
			holder.delete = (WalaImageView) view.findViewById(R.id.chat_wallpaper_item_delete);
			holder.check = (ToggleButton) view.findViewById(R.id.chat_wallpaper_item_choose);
		}
		// The check state is set on every bind because recycled cells may carry another item's
		// state.
		holder.check.setChecked(check);
		// show type
		Wallpaper.Type type = wallpaper.getType();

		switch (type) {
			case ASSET:
				InputStream open = null;
				try {
					open = context.getAssets().open(wallpaper.getThumb());
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (open != null) {
					holder.image.setImageDrawable(Drawable.createFromStream(open, null));
					try {
						open.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				holder.delete.setVisibility(View.GONE);
				// Clearing the delete listener matters for recycled cells that last showed a
				// directory wallpaper, whose listener would otherwise stay attached.
				holder.delete.setOnClickListener(null);
				break;
			case SDCARD:
				// Directory wallpapers use the file path as the thumbnail URI, since their image
				// and thumb are the same path.
				holder.image.setImageURI(wallpaper.getThumb());
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Accepting the confirm dialog deletes the file at this cell's wallpaper
						// image path, captured by the final parameter; cancel does nothing.
						AskConfirmDialog.init(getString(R.string.confirm_delete_wallpaper), new OnConfirmDialogAction() {
							@Override
							public void onCancel() {

							}

							@Override
							public void onAccept() {
								File file = new File(wallpaper.getImage());
								if (file.exists()) {
									file.delete();
								}
							}
						}).show(getSupportFragmentManager(), "delete-wallpaper");
					}
				});
				break;
			case WEB:
				holder.image.setImageURI(wallpaper.getThumb());
				holder.delete.setVisibility(View.GONE);
				holder.delete.setOnClickListener(null);
				break;
			default:
				holder.delete.setVisibility(View.GONE);
				holder.delete.setOnClickListener(null);
				break;
		}
	}
}
