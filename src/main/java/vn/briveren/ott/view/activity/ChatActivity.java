/*
 * Hosts one conversation screen: a message-list fragment, a bottom input bar with a row of feature
 * tabs, a sliding panel below the bar that holds feature fragments, and a right-hand drawer for
 * chat settings. The open chat is read from the ChatManager singleton, which is expected to hold
 * it before the screen starts, and each kind of content is sent through that manager. Keyboard
 * height and visibility detectors keep the panel's anchor point and a spacer view sized to the
 * keyboard, so switching between keyboard and panel keeps the list at the same height. Event-bus
 * subscribers are registered in onStart and unregistered in onStop, and they refresh the title,
 * the subtitle, the quote preview and the block state. Permission requests lead into the camera,
 * gallery, file, location, voice and call flows, whose results come back through
 * onRequestPermissionsResult and onActivityResult.
 */
package vn.briveren.ott.view.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.component.AttachmentManager;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.emoji.Emojicon;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.StickerMessage;
import vn.briveren.ott.model.messsage.TextMessage;
import vn.briveren.ott.operation.chat.ChangeGroupAvatarOperation;
import vn.briveren.ott.operation.contact.GetContactOperation;
import vn.briveren.ott.operation.contact.GetLastActiveTimeOperation;
import vn.briveren.ott.operation.message.LoadMessageListOperation;
import vn.briveren.ott.pubsub.event.AddMemberSuccessEvent;
import vn.briveren.ott.pubsub.event.DeleteChatEvent;
import vn.briveren.ott.pubsub.event.GetContactEvent;
import vn.briveren.ott.pubsub.event.PreviewQuoteEvent;
import vn.briveren.ott.pubsub.event.UpdateActiveTimeEvent;
import vn.briveren.ott.pubsub.event.UpdateChatBlockEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateWallpaperEvent;
import vn.briveren.ott.pubsub.subscriber.GetContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.PreviewQuoteSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateChatViewSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateViewSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateWallpaperSubscriber;
import vn.briveren.ott.utils.KeyboardDetectSize;
import vn.briveren.ott.utils.KeyboardDetectVisibility;
import vn.briveren.ott.utils.MediaUtils;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.OnNotificationDialogAction;
import vn.briveren.ott.utils.gallery.ImageUtils;
import vn.briveren.ott.utils.widget.ChatActionBar;
import vn.briveren.ott.utils.widget.slidinguppanel.SlidingUpPanelLayout;
import vn.briveren.ott.view.BaseActionFragment;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.BaseToolbarActivity;
import vn.briveren.ott.view.activity.chat.ContactChatActivity;
import vn.briveren.ott.view.activity.chat.GalleryChatActivity;
import vn.briveren.ott.view.activity.setting.CropImageActivity;
import vn.briveren.ott.view.fragment.chat.BaseChatActionFragment;
import vn.briveren.ott.view.fragment.chat.GroupChatSettingFragment;
import vn.briveren.ott.view.fragment.chat.SingleChatFragment;
import vn.briveren.ott.view.fragment.chat.SingleChatSettingFragment;
import vn.briveren.ott.view.fragment.chat.emoticon.EmojiFragment;
import vn.briveren.ott.view.fragment.chat.features.BaseMoreFeatureFragment;
import vn.briveren.ott.view.fragment.chat.features.ContactFragment;
import vn.briveren.ott.view.fragment.chat.features.GalleryFragment;
import vn.briveren.ott.view.fragment.chat.features.StickerFragment;
import vn.briveren.ott.view.fragment.chat.features.VoiceRecordFragment;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * Feature fragments hand chosen content back through the two listener interfaces this class
 * implements, and the send button reports its clicks through View.OnClickListener.
 */
public class ChatActivity extends BaseToolbarActivity implements BaseActionFragment.ActionListener, BaseChatActionFragment.ChatActionListener, View.OnClickListener  {

    /**
     * Content URI of the MediaStore row created for a camera capture. It is saved in
     * onSaveInstanceState and restored in onCreate, so onActivityResult can still resolve the
     * photo if the activity was recreated while the camera app was open.
     */
    private Uri imageUri;
    private static final int START_SLIDE_IMAGE = 0;
    /**
     * The message being replied to. The quote-preview subscriber sets it, and send reads it while
     * quote mode is on.
     */
    public Message getOldQuoteMessage() {
        return oldQuoteMessage;
    }

    public void setOldQuoteMessage(Message oldQuoteMessage) {
        this.oldQuoteMessage = oldQuoteMessage;
    }

    /**
     * True while the quote preview bar is showing. send uses it to choose between a quote reply
     * and a plain text message.
     */
    public boolean isSendQuoteMessage() {
        return isSendQuoteMessage;
    }

    public void setSendQuoteMessage(boolean sendQuoteMessage) {
        isSendQuoteMessage = sendQuoteMessage;
    }

    /**
     * Close button on the quote preview. It hides the bar and turns quote mode off without sending
     * anything.
     */
    private ImageView btnCloseQuotePreview;

    /**
     * Only the send button registers this listener, so any other id falls through and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                send();
                break;
        }
    }

    /**
     * The raw field must be non-empty, and the text left after StringUtils.deleteSpaceNoNeed must
     * also be non-empty. A field holding only spaces is therefore dropped silently, while an empty
     * field logs a warning. In quote mode the flag is cleared and the preview hidden before
     * sending, so the next message goes out as plain text.
     */
    private void send() {
        if (mMessageEdit.getText().toString().length() > 0) {
            String text = StringUtils.deleteSpaceNoNeed(mMessageEdit.getText().toString());
            if (!StringUtils.isEmpty(text)) {
                // The quoted message stays in oldQuoteMessage after this; only the flag decides
                // whether a later send is a quote.
                if (isSendQuoteMessage()) {
                    setSendQuoteMessage(false);
                    rlQuotePreview.setVisibility(View.GONE);
                    ChatManager.getInstance().sendQuoteMessage(getOldQuoteMessage(), text);
                } else {
                    ChatManager.getInstance().sendTextMessage(text);
                }
                // Clearing the field fires onTextChanged with empty text. The watcher ignores
                // empty text, so clearing sends no typing signal.
                mMessageEdit.setText("");
                // Resetting the gate lets the very next keystroke send a typing notice, instead of
                // waiting out the rest of the 5-second cooldown started by mEditTextRunable.
                isTyping = true;
            }
        } else {
            AppLog.tagApp().detailWarning("Please enter text for send");
        }
    }

    /**
     * Last keyboard visibility reported by KeyboardDetectVisibility. Tab clicks use it to choose
     * between showing the keyboard and opening the panel, and onVisibilityKeyboard reports it to
     * fragments.
     */
    public enum KeyBoardState {
        SHOW,
        HIDE
    }

    private EditText mMessageEdit;

    /**
     * Gate for typing notices. True means one may be sent; mEditTextRunable sets it false after
     * sending and back to true 5 seconds later.
     */
    private boolean isTyping = true;
    private ImageButton mSend;

    /**
     * Spacer under the input bar whose height setHeightPanel changes, so the message list is
     * pushed up by the panel the same way the keyboard would push it.
     */
    private FrameLayout mAdjustResize;
    private ImageButton mMore;
    private FrameLayout mChatDrawer;
    private FrameLayout mMoreFeatureArea;
    private FrameLayout mSettingRightDrawer;
    private MenuItem mMenuSetting = null;
    private MenuItem mMenuCall = null;


    /**
     * The Keyboard height
     */
    private int keyboardHeight;

    /**
     * The Layout height.
     */
    private int layoutHeight;
    /**
     * Sliding panel whose anchor point is the keyboard height as a fraction of layoutHeight, so an
     * anchored panel takes up the same height as the keyboard.
     */
    private SlidingUpPanelLayout mLayout;
    private Animation fadeInAnim;

    /**
     * Starts as HIDE, so a first tap on tab 0 shows the keyboard rather than the emoji panel.
     */
    private KeyBoardState keyBoardState = KeyBoardState.HIDE;

    /**
     * The Drawer layout.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The Bottom bar.
     */
    private View mBottomBarArea;
    /**
     * The Setting fragment.
     */
    private BaseFragment mSettingFragment;
    private BaseFragment mChatFragment;

    /**
     * Feature fragment for the last clicked tab. buildMoreFragment sets it to null for positions
     * it has no case for, and a null value means nothing is placed in the panel.
     */
    private BaseMoreFeatureFragment mMoreFragment;
    private ChatActionBar mChatActionBar;
    /**
     * Runs the typing runnable. It is created in onCreate, set to null in onStop and recreated in
     * onStart, so the text watcher checks it for null before posting.
     */
    private Handler mHandler;

    private RelativeLayout rlQuotePreview;
    private TextView tvQuotePreviewOldMessage;
    private TextView tvQuotePreviewInfo;
    private Message oldQuoteMessage;

    /**
     * Nothing is done for generic fragment actions; all handled callbacks are the typed onChoose
     * methods further down.
     */
    @Override
    public void doAction(BaseActionFragment.ActionMessage msg) {

    }

    /**
     * Layout that supplies every view id looked up in onCreate.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.app_chat;
    }

    private Toolbar mToolbar;

    private boolean isSendQuoteMessage = false;

    /**
     * Activity-result codes for avatar picks. Their results go to the crop screen, and the cropped
     * image then goes to ChangeGroupAvatarOperation.
     */
    private final int AVATAR_CAMERA = 11;
    private final int AVATAR_GALLERY = 21;

    private static final String TAG = "CHATGESTURE";

    /**
     * Request code for the crop screen's result, which carries the final avatar path under
     * "image_path".
     */
    private final int START_GET_FROM_CROPIMAGE_AVATAR = 100;

    /**
     * Reads the chat's role straight from ChatManager, so a chat must already be set there. Finds
     * the views, wires the listeners and the panel, then starts the message load and attaches the
     * list fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera URI; without this a recreated activity would have a null URI
        // when the camera result arrives.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
        }
        // setStatusBarColor only has an effect while this window flag is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        getWindow().setStatusBarColor(getResources().getColor(R.color.status_color));
        // The light status bar flag exists from API 23; it switches the status bar icons to a dark
        // tint on top of the status colour.
        if (Build.VERSION.SDK_INT >= 23)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Listens for keyboard height changes and moves the panel's anchor point to match.
        detectKeyBoardSize(getWindow());

        // detect state of keyboard
        detectKeyBoardVisibility(getWindow());

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mSettingRightDrawer = (FrameLayout) findViewById(R.id.right_drawer);

        // Usable height, the denominator for every anchor fraction. For example, a 1920 px screen
        // with a 72 px status bar gives 1848.
        layoutHeight = AppResManager.getInstance().getScreenHeight() - (Utils.getStatusBarHeight(getBaseContext()));

        // Keyboard height kept by AppResManager, used for the initial anchor before the detector
        // reports a measured value.
        keyboardHeight = AppResManager.getInstance().getKeyboardHeight();

        mBottomBarArea = findViewById(R.id.bottom_bar_area);

        mAdjustResize = (FrameLayout) findViewById(R.id.adjust_resize);

        mChatDrawer = (FrameLayout) findViewById(R.id.message_list_area);

        rlQuotePreview = (RelativeLayout) findViewById(R.id.rl_bottom_bar_quote_preview);
        tvQuotePreviewOldMessage = (TextView) findViewById(R.id.tv_bottom_bar_quote_preview_old_message);
        tvQuotePreviewInfo = (TextView) findViewById(R.id.tv_bottom_bar_quote_preview_info);
        btnCloseQuotePreview = (ImageView) findViewById(R.id.iv_bottom_bar_quote_preview_close);
        btnCloseQuotePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlQuotePreview.setVisibility(View.GONE);
                setSendQuoteMessage(false);
            }
        });

        mChatActionBar = (ChatActionBar) findViewById(R.id.tab_pager);
        // SYSTEM-role chats hide the feature tab bar and NOMAL-role chats show it. Any other role
        // keeps the visibility set in the layout.
        if (ChatManager.getInstance().getChat().getRole() == Chat.Role.SYSTEM) {
            mChatActionBar.setVisibility(View.GONE);
        } else if (ChatManager.getInstance().getChat().getRole() == Chat.Role.NOMAL) {
            mChatActionBar.setVisibility(View.VISIBLE);
        }


        mMoreFeatureArea = (FrameLayout) findViewById(R.id.more_feature_area);
        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // With touch off, the panel moves only through setPanelState calls in this class and never
        // by dragging.
        mLayout.setTouchEnabled(false);

        // Anchor as a fraction of layoutHeight. For example, keyboardHeight 740 over layoutHeight
        // 1848 gives about 0.40, so ANCHORED opens the panel to 40% of the usable height.
        mLayout.setAnchorPoint((float) (keyboardHeight * 1.0) / (float) (layoutHeight));

        mSend = (ImageButton) findViewById(R.id.send);
        mSend.setOnClickListener(this);

        mMessageEdit = (EditText) findViewById(R.id.message_edit);

        mHandler = new Handler();

        // Every non-empty change removes any pending typing runnable and posts it again with no
        // delay. The runnable's own isTyping gate then limits how often a notice is actually sent.
        mMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, for example after send clears the field, never triggers a typing
                // notice.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (mHandler != null && mEditTextRunable != null) {
                        mHandler.removeCallbacks(mEditTextRunable);
                        mHandler.postDelayed(mEditTextRunable, 0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mMessageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Adds the drawer listener that builds the settings fragment on open and unlocks the
        // drawer on close.
        setDrawerLayoutLockMode();

        // Tapping the faded area, the panel layout itself or the message list hides the keyboard
        // and collapses the panel.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyBoard(mMessageEdit, getBaseContext());
                hidePanel();
            }
        });

        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyBoard(mMessageEdit, getBaseContext());
                hidePanel();
            }
        });
        mChatDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyBoard(mMessageEdit, getBaseContext());
                hidePanel();
            }
        });

        // Keeps the spacer, the feature area and the feature fragment's scroll state in step with
        // the panel's slide offset.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Pixel height for this offset. For example, offset 0.4 on a 1848 px layout gives
                // 739 px.
                int height = (int) ((float) layoutHeight * slideOffset);

                if (mMoreFragment != null) {
                    onUpdateScrollableView(mMoreFragment.getScrollableView());
                    // An offset of 0.99 or more counts as fully expanded for the fragment's scroll
                    // view.
                    mMoreFragment.setExpandedStateForCurrentScrollView(slideOffset >= 0.99f);
                    // Above the anchor, the offset is rescaled to 0..1 over the remaining range.
                    // For example, anchor 0.4 and offset 0.7 give (0.7 - 0.4) / 0.6 = 0.5.
                    if (slideOffset >= mLayout.getAnchorPoint()) {
                        float range = 1f - mLayout.getAnchorPoint();
                        float percent = slideOffset - mLayout.getAnchorPoint();
                        float slide = percent / range;
                        mMoreFragment.setSlideUp(slide);
                    }
                }

                // Between 0 and the anchor, the spacer grows with the panel. At offset 0 the flag
                // is raised, so a later change to ANCHORED that no tab click started, since tab
                // clicks clear the flag first, is collapsed again in onPanelStateChanged.
                if ((slideOffset) <= mLayout.getAnchorPoint() && (slideOffset) > 0) {
                    setHeightPanel(height);
                } else if (slideOffset == 0) {
                    isOpenSlideMenu = true;
                }


                // The feature area tracks the panel height at every offset, including above the
                // anchor, where the spacer is left unchanged.
                mMoreFeatureArea.getLayoutParams().height = height;
                mMoreFeatureArea.requestLayout();
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // While the panel is fully expanded the settings drawer is locked closed; every
                // other state unlocks it.
                int lockMode = newState == SlidingUpPanelLayout.PanelState.EXPANDED ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
                mDrawerLayout.setDrawerLockMode(lockMode, mSettingRightDrawer);
                // A collapsed panel turns the tab bar's selector off through
                // setDisableSelector(true).
                if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mChatActionBar.setDisableSelector(true);
                }

                // Undoes an anchoring that happened after the panel had fully collapsed, and
                // resets the flag so this happens only once.
                if (isOpenSlideMenu && newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    hidePanel();
                    isOpenSlideMenu = false;
                }
            }
        });

        // Tab clicks by position. Positions 1, 2, 4, 5 and 7 start a permission request or open
        // another screen and return without touching the panel. Position 0 shows the keyboard when
        // it is hidden. Every other case builds a feature fragment and anchors the panel.
        mChatActionBar.setTabStripListener(new ChatActionBar.TabStripListener() {
            @Override
            public void onClicked(int position) {

                AppLog.tagApp().e("STLIEPANELL:  postion: " + position);
                // Position 0 with the keyboard already showing falls through and builds the emoji
                // panel in place of the keyboard.
                if (position == 0 && keyBoardState == KeyBoardState.HIDE) {
                    showKeyboard();
                } else {
                    if (position == 1) {
                        requestTakePhotoPermission();
                        mChatActionBar.setDisableSelector(true);
                        return;
                    }

                    if (position == 2) {
                        requestSendPhotoPermission();
                        mChatActionBar.setDisableSelector(true);
                        return;
                    }
                    if (position == 4) {
                        // request open Contact feature
                        ViewManager.getInstance().showPage(ContactChatActivity.class);
                        mChatActionBar.setDisableSelector(true);
                        return;
                    }
                    if (position == 5) {
                        requestSendLocationPermission();
                        mChatActionBar.setDisableSelector(true);
                        return;
                    }
                    if (position == 7) {
                        requestSendFilePermission();
                        mChatActionBar.setDisableSelector(true);
                        return;
                    }

                    // For position 6 this goes through the voice permission request. On API 23 and
                    // above the voice fragment is attached later, in onRequestPermissionsResult.
                    buildMoreFragment(position);

                    if (mMoreFeatureArea.getVisibility() != View.VISIBLE) {
                        mMoreFeatureArea.setVisibility(View.VISIBLE);

                    }

                    // replace swaps out whatever feature fragment the area held before, so only
                    // one feature page exists at a time.
                    if (mMoreFragment != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.more_feature_area, mMoreFragment).commit();
                    }

                    // Clearing the flag here keeps the ANCHORED state requested below from being
                    // undone by onPanelStateChanged.
                    mLayout.setTouchEnabled(false);
                    isOpenSlideMenu = false;

                    // With the keyboard up, the anchor and spacer are set to zero, the keyboard is
                    // hidden and the panel collapsed. Anchoring is posted 500 ms later on a new
                    // Handler, so it runs after the keyboard hide request instead of in the same
                    // pass.
                    if (keyBoardState == KeyBoardState.SHOW) {
                        mLayout.setAnchorPoint(0);
                        setHeightPanel(0);
                        Utils.hideSoftKeyBoard(mMessageEdit, getBaseContext());

                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        AppLog.tagApp().e("STLIEPANELL:  anchor1");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                            }
                        }, 500);
                    } else {
                        AppLog.tagApp().e("STLIEPANELL:  anchor2");
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

                    }
                }


            }
        });

        // Starts loading the current chat's messages before the list fragment is attached.
        ChatManager.loadMessageChat();

        // Attaches the message list into the message_list_area container.
        buildChatFragment();
    }

    /**
     * Opens the place picker and shows a progress dialog that stays until the
     * REQUEST_CODE_PLACEPICKER result hides it. If Play services cannot build the intent, the
     * exception is thrown before the dialog is shown, so only a stack trace is printed.
     */
    private void showLocation() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(this);
            startActivityForResult(intent, REQUEST_CODE_PLACEPICKER);
            showProgressDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a MediaStore image row first and passes its URI as EXTRA_OUTPUT, so the camera
     * writes the full-size photo there. onActivityResult then turns that URI into a file path.
     */
    private void showCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CAMERA_PICTURE);
    }

    /**
     * File picker for any MIME type; the chosen URI returns under REQUEST_CODE_PICK_FILE.
     */
    private void showFileBrowser() {
        AttachmentManager.selectMediaType(ChatActivity.this, "*/*", null, REQUEST_CODE_PICK_FILE);
    }

    /**
     * On API 23 and above the permissions are requested at run time, and the camera opens only if
     * the first result, for CAMERA, is granted. Below 23 the manifest grants apply, so the camera
     * opens at once.
     */
    private void requestTakePhotoPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_TAKE_PHOTO_PERMISSION);
        } else {
            showCamera();
        }
    }

    /**
     * Gallery access needs the storage permissions on API 23 and above; the gallery screen opens
     * after a grant or directly on older versions.
     */
    private void requestSendPhotoPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_SEND_PHOTO_PERMISSION);
        } else {
            ViewManager.getInstance().showPage(GalleryChatActivity.class);
        }
    }


    /**
     * Same storage permission pair as the gallery; the file browser opens after a grant or
     * directly below API 23.
     */
    private void requestSendFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_SEND_FILE_PERMISSION);
        } else {
            showFileBrowser();
        }
    }

    /**
     * Location permissions lead into showLocation, either after a grant or directly below API 23.
     */
    private void requestSendLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(permissions, REQUEST_SEND_LOCATION_PERMISSION);
        } else {
            showLocation();
        }
    }

    /**
     * On API 23 and above this also turns off the selector and collapses the panel while the
     * dialog is up, and the voice fragment is created only after a grant. Below 23 it only sets
     * mMoreFragment, and the tab listener attaches it.
     */
    private void requestSendVoicePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_SEND_VOICE_PERMISSION);
            mChatActionBar.setDisableSelector(true);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            mMoreFragment = VoiceRecordFragment.newInstance();
        }
    }

    /**
     * Same microphone and storage set as voice. makeCall runs after a grant or directly below API
     * 23.
     */
    private void requestCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_CALL_PERMISSION);
            mChatActionBar.setDisableSelector(true);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            makeCall();
        }
    }

    /**
     * Each time the screen returns, the settings drawer is closed, messages are reloaded from
     * local storage, the header and bottom bar are refreshed, and the menu is rebuilt so
     * onPrepareOptionsMenu sees the current block and hide flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mDrawerLayout.isDrawerOpen(mSettingRightDrawer)) {
            mDrawerLayout.closeDrawer(mSettingRightDrawer);
        }
        loadChatLocal();
        // updateChat finishes the activity when ChatManager has no active chat.
        updateChat();
        showSnackBlocked();

        invalidateOptionsMenu();

    }

    /**
     * Fires a message list load for the chat currently held by ChatManager.
     */
    private void loadChatLocal() {
        LoadMessageListOperation loadMessageListOperation = new LoadMessageListOperation(ChatManager.getInstance().getChat());
        loadMessageListOperation.fire();
    }

    /**
     * Focus goes to the message field first, so the forced keyboard types into it.
     */
    public void showKeyboard() {
        mMessageEdit.requestFocus();
        Utils.forceShowSoftKeyboard(getBaseContext());
    }

    /**
     * onShowed acts only when the height differs from the stored one. It then resets the spacer
     * and re-anchors; for example, a new height of 820 on 1848 gives an anchor of about 0.444.
     * onHidden only records the reported height, which the next onShowed compares against.
     */
    public void detectKeyBoardSize(Window window) {
        KeyboardDetectSize keyboardDetect = new KeyboardDetectSize(window, new KeyboardDetectSize.KeyboardSizeChange() {
            @Override
            public void onShowed(int height) {
                if (height != keyboardHeight) {
                    keyboardHeight = height;
                    setHeightPanel(0);
                    AppLog.tagApp().e("LAYOUTHEIGHT: " + layoutHeight);
                    AppLog.tagApp().e("LAYOUTHEIGHT: keyboard " + height);
                    mLayout.setAnchorPoint((float) (height) / (float) (layoutHeight));
                }

            }

            @Override
            public void onHidden(int height) {
                keyboardHeight = height;
            }
        });
        keyboardDetect.detect();

    }


    /**
     * Showing the keyboard collapses the panel so the two do not stack. Hiding it re-anchors a
     * panel that was open and leaves a collapsed panel collapsed.
     */
    public void detectKeyBoardVisibility(Window window) {
        KeyboardDetectVisibility keyboardDetector = new KeyboardDetectVisibility(window);
        keyboardDetector.setListener(new KeyboardDetectVisibility.KeyboardListener() {
            @Override
            public void onShowed() {
                keyBoardState = KeyBoardState.SHOW;
                hidePanel();
            }

            @Override
            public void onHidden() {
                keyBoardState = KeyBoardState.HIDE;
                if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
    }

    /**
     * Codes 1 to 4 identify activity results and 18 to 23 identify permission results; these
     * arrive through different callbacks.
     */
    private final int REQUEST_CODE_PICK_DIR = 1;
    private final int REQUEST_CODE_PICK_FILE = 2;
    private final int REQUEST_CODE_PLACEPICKER = 3;
    private final int REQUEST_CAMERA_PICTURE = 4;
    private final int REQUEST_TAKE_PHOTO_PERMISSION = 18;
    private final int REQUEST_SEND_FILE_PERMISSION = 19;
    private final int REQUEST_SEND_VOICE_PERMISSION = 20;
    private final int REQUEST_SEND_PHOTO_PERMISSION = 21;
    private final int REQUEST_SEND_LOCATION_PERMISSION = 22;
    private final int REQUEST_CALL_PERMISSION = 23;

    /**
     * Raised when the panel slides down to offset 0 and cleared by tab clicks; see onPanelSlide
     * and onPanelStateChanged.
     */
    private boolean isOpenSlideMenu = false;
    /**
     * Public so fragments can close the panel. The selector is turned off even when mLayout is
     * still null.
     */
    public void hidePanel(){
        mChatActionBar.setDisableSelector(true);
        if (mLayout != null) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
    /**
     * Only the first grant result is checked for each request. A denial, or an empty result array
     * from a cancelled request, leads to no action and no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCamera();
                }
                return;
            case REQUEST_SEND_FILE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFileBrowser();
                }
                return;
            case REQUEST_SEND_VOICE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Creates and attaches the voice recorder only after permission, replacing any
                    // feature fragment the area held.
                    mMoreFragment = VoiceRecordFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(R.id.more_feature_area, mMoreFragment).commit();
                }
                return;
            case REQUEST_SEND_PHOTO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ViewManager.getInstance().showPage(GalleryChatActivity.class);
                }
                return;
            case REQUEST_SEND_LOCATION_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showLocation();
                }
                return;
            case REQUEST_CALL_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall();
                }
                return;
        }
    }

    /**
     * Unregisters the same five subscribers that onStart registers. Dropping the handler cancels
     * any pending typing post and makes the text watcher skip typing notices until onStart runs
     * again.
     */
    @Override
    public void onStop() {
        hideKeyboard();

        AppBusManager.getInstance().unregister(updateViewSubscriber);
        AppBusManager.getInstance().unregister(getContactSubscriber);
        AppBusManager.getInstance().unregister(updateChatViewSubscriber);
        AppBusManager.getInstance().unregister(previewQuoteSubscriber);
        AppBusManager.getInstance().unregister(updateWallpaperSubscriber);


        if (mHandler != null) {
            mHandler.removeCallbacks(mEditTextRunable);
            mHandler = null;
        }

        super.onStop();
    }

    /**
     * Sends one typing notice and then holds the gate closed for 5 seconds. For example, typing
     * without pause for 12 seconds sends notices at about 0, 5 and 10 seconds.
     */
    private final Runnable mEditTextRunable = new Runnable() {
        @Override
        public void run() {
            if (isTyping) {
                ChatManager.getInstance().sendTypingMessage();
                isTyping = false;

                // A fresh Handler is used here, so removing mEditTextRunable in onStop does not
                // cancel this 5-second reopen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTyping = true;
                    }
                }, 5000);
            }
        }
    };

    /**
     * Recreates the handler that onStop cleared, then registers the subscribers before
     * super.onStart. Two of them are annotated sticky, so they may receive a matching earlier
     * event as soon as they are registered.
     */
    @Override
    protected void onStart() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        AppBusManager.getInstance().register(updateViewSubscriber);
        AppBusManager.getInstance().register(updateChatViewSubscriber);
        AppBusManager.getInstance().register(getContactSubscriber);
        AppBusManager.getInstance().register(previewQuoteSubscriber);
        AppBusManager.getInstance().register(updateWallpaperSubscriber);
        super.onStart();
    }

    /**
     * Opening the drawer hides the keyboard and builds the settings fragment. Closing it hides the
     * keyboard and unlocks the drawer, undoing the lock set while the panel is expanded.
     */
    public void setDrawerLayoutLockMode() {
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {

                hideKeyboard();
                buildSettingFragment();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                hideKeyboard();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mSettingRightDrawer);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

        });

    }


    /**
     * Back closes the settings drawer first, then an expanded or anchored panel, and only then
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mSettingRightDrawer)) {
            mDrawerLayout.closeDrawer(mSettingRightDrawer);
        } else if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            hidePanel();
        } else {
            super.onBackPressed();
        }
    }

    public void hideKeyboard() {
        Utils.hideSoftKeyBoard(mMessageEdit, getBaseContext());
    }

    /**
     * Both items start hidden; onPrepareOptionsMenu shows them once the chat's state is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        mMenuSetting = menu.findItem(R.id.action_setting);
        mMenuCall = menu.findItem(R.id.action_call);
        mMenuSetting.setVisible(false);
        mMenuCall.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Settings shows only for a chat that is not hidden, blocked either way or disabled, and Call
     * shows only for PEER chats among those. When ChatManager is not active, both items keep their
     * previous visibility.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (ChatManager.getInstance().active()) {
            if (!ChatManager.getInstance().getChat().isHideChat() && !ChatManager.getInstance().getChat().isBlocked()
                    && !ChatManager.getInstance().getChat().isBlock()
                    && !ChatManager.getInstance().getChat().isDisable()) {
                mMenuSetting.setVisible(true);
                if (ChatManager.getInstance().getChat().getType() == Chat.Type.PEER) {
                    mMenuCall.setVisible(true);
                }
            } else {
                mMenuSetting.setVisible(false);
                mMenuCall.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The settings item builds a fresh settings fragment, then toggles the drawer. The panel is
     * collapsed before the drawer opens so the two do not overlap.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_setting:
                hideKeyboard();
                buildSettingFragment();

                if (mDrawerLayout.isDrawerOpen(mSettingRightDrawer)) {
                    mDrawerLayout.closeDrawer(mSettingRightDrawer);
                } else {
                    if (mLayout != null) {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                    mDrawerLayout.openDrawer(mSettingRightDrawer);
                }

                return true;
            // A call starts only for an active PEER chat; every other case is logged.
            case R.id.action_call:
                if (ChatManager.getInstance() != null && ChatManager.getInstance().getChat() != null) {
                    if (ChatManager.getInstance().active() && ChatManager.getInstance().getChat().getType() == Chat.Type.PEER) {
                        requestCallPermission();
                    } else {
                        AppLog.tagApp().detailError("ChatManager.getInstance() not active");
                    }
                } else {
                    AppLog.tagApp().detailError("ChatManager.getInstance() or getChat null");
                }

                return true;
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks the contact up locally first. If it is missing, a GetContactOperation flagged for
     * calling fetches it, and the result arrives as a GetContactEvent that getContactSubscriber
     * sends to handleGetContact. Cancelling the progress dialog stops the operation. The number is
     * dialled with a leading "+", and the last argument is true for VCONTACT and VT_USER contacts.
     */
    private void makeCall() {
        Contact contact = SqlDatabaseManager.getInstance().getContact(ChatManager.getInstance().getChat().getContactId());

        if (contact != null) {
            CallManager.getInstance().outGoingCall(contact.getTel(), "+" + contact.getTel(), getSupportFragmentManager(), (contact.getType() == Contact.Type.VCONTACT || contact.getType() == Contact.Type.VT_USER) ? true : false);
        } else {
            final GetContactOperation operation = new GetContactOperation(ChatManager.getInstance().getChat().getContactTel(), "");
            operation.setMakeCall(true);
            showProgressDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (operation != null) {
                        operation.stop();
                    }
                }
            });
            operation.fire();
        }
    }

    @Override
    public void onUpdateScrollableView(View view) {
    }

    @Override
    public void setSlidingUpPanelTouchEnabled(boolean isEnabled) {
    }

    /**
     * Sets the spacer under the input bar to the given pixel height. For example, 739 px lifts the
     * list by that amount, and 0 removes the gap.
     */
    private void setHeightPanel(int height) {
        mAdjustResize.getLayoutParams().height = height;
        mAdjustResize.requestLayout();
    }

    /**
     * Uses replace, so a second call, such as after a wallpaper update, swaps in a new list
     * fragment instead of stacking another one.
     */
    private void buildChatFragment() {
        mChatFragment = SingleChatFragment.newInstance();
        if (mChatFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.message_list_area, mChatFragment)
                    .commit();
        }
    }


    /**
     * Maps a tab position to a feature fragment: 0 emoji, 2 gallery, 3 stickers, 4 contacts.
     * Position 6 goes through the voice permission request, and every other position sets null.
     */
    private void buildMoreFragment(int position) {
        switch (position) {
            case 0: {
                mMoreFragment = EmojiFragment.newInstance();
                break;
            }
            case 2: {
                mMoreFragment = GalleryFragment.newInstance();
                break;
            }
            case 3: {
                mMoreFragment = StickerFragment.newInstance();
                break;
            }
            case 4: {
                mMoreFragment = ContactFragment.newInstance();
                break;
            }
            case 6: {
                requestSendVoicePermission();
                break;
            }
            default: {
                mMoreFragment = null;
                break;
            }
        }
    }

    /**
     * The settings fragment is built only for an active NOMAL-role chat that is not blocked either
     * way, disabled or hidden. PEER and GROUP chats get different fragments; for any other type
     * the previous mSettingFragment, if set, is committed again.
     */
    private void buildSettingFragment() {
        if (ChatManager.getInstance().active()) {
            if (ChatManager.getInstance().getChat().getRole() == Chat.Role.NOMAL
                    && !ChatManager.getInstance().getChat().isBlocked()
                    && !ChatManager.getInstance().getChat().isBlock()
                    && !ChatManager.getInstance().getChat().isDisable()
                    && !ChatManager.getInstance().getChat().isHideChat()) {
                if (ChatManager.getInstance().getChat().getType() == Chat.Type.PEER) {
                    mSettingFragment = SingleChatSettingFragment.newInstance();
                } else if (ChatManager.getInstance().getChat().getType() == Chat.Type.GROUP) {
                    mSettingFragment = GroupChatSettingFragment.newInstance();
                }
                if (mSettingFragment != null)
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.right_drawer, mSettingFragment)
                            .commit();
            }
        }
    }

    @Override
    public void onChoosePhotos(ArrayList<String> imagePaths) {

    }

    /**
     * Passes the photo path to ChatManager along with whether it came from the camera.
     */
    @Override
    public void onChoosePhoto(String imagePath, boolean isCameraPhoto) {
        ChatManager.getInstance().sendPhotoMessage(imagePath, getApplicationContext(), isCameraPhoto);
    }

    @Override
    public void onChooseContact(ArrayList<Contact> listContact) {
        ChatManager.getInstance().sendContactMessage(listContact);
    }

    /**
     * Clears the text field after a sticker is sent, as send does after text.
     */
    @Override
    public void onChooseSticker(StickerMessage stickerMessage) {
        ChatManager.getInstance().sendStickerMessage(stickerMessage);
        mMessageEdit.setText("");
    }

    @Override
    public void onChooseVoice(String path, long duration) {
        ChatManager.getInstance().sendVoiceMessage(path, duration, getApplicationContext());
    }

    @Override
    public void onChooseLocation(String addressTitle, String address, double latitude, double longitude, boolean isCurrentLocation) {
        ChatManager.getInstance().sendLocationMessage(addressTitle, address, latitude, longitude, isCurrentLocation);
    }

    /**
     * Replaces the current selection with the emoji, or inserts it at the cursor when nothing is
     * selected. min and max handle a backwards selection. For example, a selection from 7 back to
     * 3 with a two-character emoji replaces characters 3 to 7 and leaves the cursor at 5.
     */
    @Override
    public void onChooseEmoticon(Emojicon emojicon) {
        if (mMessageEdit != null) {
            String emoji = emojicon.getEmoji();
            int start = mMessageEdit.getSelectionStart();
            int end = mMessageEdit.getSelectionEnd();
            mMessageEdit.getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
            mMessageEdit.requestFocus();
            mMessageEdit.setSelection(Math.min(start, end) + emoji.length(), Math.min(start, end) + emoji.length());
        }
    }

    /**
     * Sends a synthetic DEL key-down so the field deletes exactly as a hardware backspace would,
     * including surrogate pairs and selections.
     */
    @Override
    public void onDeleteKeyPressed() {
        if (mMessageEdit != null) {
            mMessageEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }

    @Override
    public void onShowKeyboard() {
        showKeyboard();
    }

    @Override
    public void onHideKeyboard() {
        hideKeyboard();
    }

    /**
     * Lets fragments ask whether the keyboard is currently up.
     */
    @Override
    public boolean onVisibilityKeyboard() {
        return keyBoardState == KeyBoardState.SHOW ? true : false;
    }

    /**
     * Acts on block changes only for the chat that is open, compared by id. Either block flag
     * shows the block dialog, and anything else shows the unblock dialog; both close the screen on
     * accept.
     */
    public final UpdateChatViewSubscriber updateChatViewSubscriber = new UpdateChatViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateChatBlock(UpdateChatBlockEvent event) {
            if (event.getChat() != null && ChatManager.getInstance().active() && ChatManager.getInstance().getChat().getId().equals(event.getChat().getId())) {
                if (event.getChat().isBlocked() || event.getChat().isBlock()) {
                    // Show notification block success
                    chatBlocked();
                } else {
                    chatUnBlocked();
                }
            }
        }

        // Sticky, so an add-member event posted before registration still reloads the messages
        // when the screen starts.
        @Override
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onAddMemberSuccess(AddMemberSuccessEvent event) {
            ChatManager.loadMessageChat();
        }
    };

    /**
     * isBlocked and isBlock pick different snackbar texts; when both are set, only the isBlocked
     * text is shown.
     */
    private void showSnackBlocked() {
        if (ChatManager.getInstance().active()) {
            if (ChatManager.getInstance().getChat().isBlocked()) {
                showSnackBar(getString(R.string.chat_block_with_friend));
            } else if (ChatManager.getInstance().getChat().isBlock()) {
                showSnackBar(getString(R.string.chat_block_with_me));
            }
        }

    }

    /**
     * Title is the chat name, or the contact's number when the name is empty. For a VCONTACT peer
     * the subtitle shows online, or the last active time when offline, and a
     * GetLastActiveTimeOperation for the first member refreshes it through UpdateActiveTimeEvent.
     * Groups show their member count.
     */
    private void updateChat() {
        if (ChatManager.getInstance().active()) {
            Chat chat = ChatManager.getInstance().getChat();
            if (!TextUtils.isEmpty(chat.getName())) {
                getSupportActionBar().setTitle(chat.getName());
            } else {
                getSupportActionBar().setTitle(chat.getContactTel());
            }
            if (chat.getType() == Chat.Type.PEER) {
                Contact contact = SqlDatabaseManager.getInstance().getContactWithChatID(chat.getId());
                if (contact != null) {
                    if (contact.getType() == Contact.Type.VCONTACT) {
                        if (Utils.checkOnline(contact.getActiveTime())) {
                            getSupportActionBar().setSubtitle(R.string.online);
                        } else {
                            getSupportActionBar().setSubtitle(R.string.offline);
                            // A zero or negative active time keeps the plain offline text.
                            if (contact.getActiveTime() > 0) {
                                getSupportActionBar().setSubtitle(Utils.timeForActiveTime(getApplicationContext(), contact.getActiveTime()));
                            }
                            new GetLastActiveTimeOperation(chat.getMembers().get(0).getId()).fire();
                        }
                    }
                }
            } else if (chat.getType() == Chat.Type.GROUP) {
                if (ChatManager.getInstance().getChat().getMembers().size() > 0) {
                    getSupportActionBar().setSubtitle(getString(R.string.member, ChatManager.getInstance().getChat().getMembers().size()));
                }
            }
            AppLog.tagApp().detailError("Update chat role: " + ChatManager.getInstance().getChat().getRole());
            // NOMAL-role chats hide the input bar while hidden, blocked either way or disabled.
            // SYSTEM-role chats keep the bar but hide the feature tabs.
            if (ChatManager.getInstance().getChat().getRole() == Chat.Role.NOMAL) {
                if (ChatManager.getInstance().getChat().isHideChat()
                        || ChatManager.getInstance().getChat().isBlock() || ChatManager.getInstance().getChat().isBlocked()
                        || ChatManager.getInstance().getChat().isDisable()) {
                    mBottomBarArea.setVisibility(View.GONE);
                } else {
                    mBottomBarArea.setVisibility(View.VISIBLE);
                }
            } else if (ChatManager.getInstance().getChat().getRole() == Chat.Role.SYSTEM) {
                mBottomBarArea.setVisibility(View.VISIBLE);
                mChatActionBar.setVisibility(View.GONE);
            }
        } else {
            showSnackBar(R.string.error_new_conversation);
            AppLog.tagApp().detailError("chat not active");
            finish();
        }
    }


    /**
     * Only lookups flagged for calling are handled here, so contact lookups started elsewhere
     * never place a call.
     */
    private GetContactSubscriber getContactSubscriber = new GetContactSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onGetContact(GetContactEvent event) {
            if (event.isMakeCall()) {
                handleGetContact(event);
            }
        }
    };

    public final UpdateViewSubscriber updateViewSubscriber = new UpdateViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateActiveTime(UpdateActiveTimeEvent event) {
            // Applies only when the update is for this chat's contact id. Values above 50000 are
            // shown as a last active time, and values of 50000 or less show online.
            if (ChatManager.getInstance().active() && ChatManager.getInstance().getChat().getContactId().equals(event.getUid())) {
                if (event.getActiveTime() > 50000) {
                    getSupportActionBar().setSubtitle(Utils.timeForActiveTime(getApplicationContext(), event.getActiveTime()));
                } else {
                    getSupportActionBar().setSubtitle(R.string.online);
                }

            }
        }

        // Re-reads name and member count from ChatManager, not from the event, once the event's
        // chat id matches the open chat.
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateChatView(UpdateChatViewEvent event) {
            if (event.getChat() != null && ChatManager.getInstance().active() && ChatManager.getInstance().getChat().getId().equals(event.getChat().getId())) {
                if (!TextUtils.isEmpty(ChatManager.getInstance().getChat().getName())) {
                    getSupportActionBar().setTitle(ChatManager.getInstance().getChat().getName());
                } else {
                    getSupportActionBar().setTitle(ChatManager.getInstance().getChat().getContactTel());
                }

                if (ChatManager.getInstance().getChat().getType() == Chat.Type.GROUP) {
                    if (ChatManager.getInstance().getChat().getMembers().size() > 0) {
                        getSupportActionBar().setSubtitle(getString(R.string.member, ChatManager.getInstance().getChat().getMembers().size()));
                    }
                }
            }
        }

        // Shows the deleted-chat dialog for any delete event; the event's chat is not compared
        // with the open one.
        @Override
        public void handleUpdateChatDeleteView(DeleteChatEvent event) {
            chatDeleted();
        }
    };

    /**
     * Places the call only while a chat is still active. A missing contact posts a system-error
     * snackbar event instead.
     */
    private void handleGetContact(GetContactEvent event) {
        if (event != null && event.getContact() != null) {
            Contact contact = event.getContact();
            if (ChatManager.getInstance().active()) {
                CallManager.getInstance().outGoingCall(contact.getTel(), "+" + contact.getTel(), getSupportFragmentManager(), (contact.getType() == Contact.Type.VCONTACT || contact.getType() == Contact.Type.VT_USER) ? true : false);
            }
        } else {
            AppBusManager.instance().post(new SnackBarEvent(R.string.system_error));
        }
    }

    /**
     * The screen closes only when the user accepts the dialog.
     */
    private void chatDeleted() {
        NotificationDialog.init(getString(R.string.deleted_chat_sucess), new OnNotificationDialogAction() {
            @Override
            public void onAccept() {
                finish();
            }
        }).show(getSupportFragmentManager(), getString(R.string.tips));
    }

    private void chatBlocked() {
        NotificationDialog.init(getString(R.string.chat_block), new OnNotificationDialogAction() {
            @Override
            public void onAccept() {
                finish();
            }
        }).show(getSupportFragmentManager(), getString(R.string.tips));
    }

    private void chatUnBlocked() {
        NotificationDialog.init(getString(R.string.chat_unblock), new OnNotificationDialogAction() {
            @Override
            public void onAccept() {
                finish();
            }
        }).show(getSupportFragmentManager(), getString(R.string.tips));
    }

    /**
     * Stores the message being replied to and shows the preview bar. The message's data is cast to
     * TextMessage, so only text messages are expected. The info line reads "sender, weekday -
     * date".
     */
    private PreviewQuoteSubscriber previewQuoteSubscriber = new PreviewQuoteSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void getQuotePreview(PreviewQuoteEvent event) {
            setOldQuoteMessage(event.getOldMessage());
            if (getOldQuoteMessage() != null) {
                rlQuotePreview.setVisibility(View.VISIBLE);
                setSendQuoteMessage(true);
                TextMessage textMessage = (TextMessage) event.getOldMessage().getData();
                tvQuotePreviewOldMessage.setText(textMessage.getText().toString());
                Log.e("QOUTE", textMessage.getText().toString());
                String info = event.getOldMessage().getSender().getName() + ", " + Utils.convertDayOfWeek(ViewManager.getInstance().getContext(), event.getOldMessage().getTime())
                        + " - " + Utils.convertTimestampToDateQuote(event.getOldMessage().getTime());
                tvQuotePreviewInfo.setText(info);

            }
        }
    };

    /**
     * Each request code is checked in its own if, so several branches are evaluated for every
     * result, and each one filters itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked avatar image is cached through ImageUtils and handed to CropImageActivity,
        // whose result comes back under START_GET_FROM_CROPIMAGE_AVATAR.
        if ((requestCode == AVATAR_CAMERA || requestCode == AVATAR_GALLERY) && resultCode == RESULT_OK) {
            String path = data.getStringExtra("result");
            boolean isCameraPhoto = requestCode == AVATAR_CAMERA;
            ViewManager.showPageWithCropImage(this, CropImageActivity.class, START_GET_FROM_CROPIMAGE_AVATAR, ImageUtils.createImageCache(path, isCameraPhoto).getLocalPath(), 1, 1 );

        }
        // The cropped image path becomes the current chat's group avatar; an empty path is
        // ignored.
        if (requestCode == START_GET_FROM_CROPIMAGE_AVATAR && resultCode == RESULT_OK && data != null && data.hasExtra("image_path")) {
            String path     = data.getStringExtra("image_path");
            if (!TextUtils.isEmpty(path))
                new ChangeGroupAvatarOperation(ChatManager.getInstance().getChat().getId(), path).fire();
        }

        // for file picker result
        if (requestCode == REQUEST_CODE_PICK_FILE && resultCode == RESULT_OK) {
            // Passes the picked file's content URI to MediaUtils for sending.
            MediaUtils.attemptSendFile(ChatActivity.this, data.getData());
            AppLog.tagApp().e("SHAREFILE + chat uri: " + data.getData());
        }


        // The progress dialog opened by showLocation is hidden for every result code, including a
        // cancel.
        if (requestCode == REQUEST_CODE_PLACEPICKER) {
            hideProgressDialog();
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(this, data);
                String name = place.getName().toString();
                String address = place.getAddress().toString();
                double lat = place.getLatLng().latitude;
                double lng = place.getLatLng().longitude;
                // Forwards the picked place as a non-current location.
                onChooseLocation(address, name, lat, lng, false);
            }
        }

        // Resolves the URI stored by showCamera, or the one restored after recreation, to a file
        // path and sends it as a camera photo.
        if (requestCode == REQUEST_CAMERA_PICTURE) {
            hideProgressDialog();

            if (resultCode == RESULT_OK) {
                File file = new File(getRealPathFromURI(imageUri));
                String path = file.getAbsolutePath();
                ChatManager.getInstance().sendPhotoMessage(path, getApplicationContext(), true);
            }

        }

    }

    /**
     * Queries the MediaStore row and returns its DATA column, the file path on disk. The finally
     * block closes the cursor even when reading fails.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        try {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Keeps the pending camera URI across recreation; onCreate reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
    }

    /**
     * Update wallpaper success
     */
    public UpdateWallpaperSubscriber updateWallpaperSubscriber = new UpdateWallpaperSubscriber() {
        // Sticky, so a wallpaper change made on another screen rebuilds the message list here,
        // applying the new background once this screen starts.
        @Override
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void handleUpdateWallpaper(UpdateWallpaperEvent event) {
            buildChatFragment();
        }
    };

    @Override
    public void onMoreFeaturePageSelected(int position) {

    }

    @Override
    public void onSetupMoreFeaturePagerTabStrip(ViewPager viewPager, ViewPager.OnPageChangeListener pageChangeListener) {

    }

    @Override
    public void onSetupFakeMoreFeaturePagerTabStrip(PagerAdapter fragmentPagerAdapter) {

    }
}
