/*
 * Lets the user pick chats and send them one of three things: the file of an existing message
 * (forward), a file shared from another app, or plain text shared from another app. onCreate reads
 * the forward extras and shows the chat chooser. initIntentReceiver then checks the launching
 * intent for ACTION_SEND and switches to share mode. In share mode it also schedules app component
 * loading 350 ms later. clickDone collects the chosen chats and opens one of three confirmation
 * dialogs, picked by sharedText and isShareFileFromAnotherApp. Each send button fires an operation
 * or sends messages, then finishes the activity.
 */
package vn.briveren.ott.view.activity.chat;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.LoadLibraryThirdParty;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.RegistrationManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.FileMessage;
import vn.briveren.ott.operation.message.ForwardFileOperation;
import vn.briveren.ott.operation.message.PushFileSharingOperation;
import vn.briveren.ott.operation.session.LoadSessionOperation;
import vn.briveren.ott.pubsub.event.CreateChatEvent;
import vn.briveren.ott.pubsub.event.CreatePeerChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatListViewEvent;
import vn.briveren.ott.pubsub.subscriber.CreateChatSubcriber;
import vn.briveren.ott.utils.MediaUtils;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.fragment.chat.ForwardFileFragment;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.StringUtils;
import vn.jalvaro.core.move.utilities.ToastUtils;

/**
 * Holds the state of one forward or share between onCreate and the button callbacks. The forward
 * fields come from intent extras and the share fields from handleSendFile or handleSendText;
 * clickDone reads them to choose a dialog.
 */
public class ForwardFileActivity extends BaseActivity {
    private String fileName;
    private long fileSize;
    /**
     * onCreate replaces this with the "file_type" extra, or 0 when the extra is absent, which
     * openConfirmDialog shows as the generic file icon.
     */
    private int fileTypeOrdinal = 99;
    private String msgId;
    /**
     * clickDone creates both lists anew on each tap; only listGroupsId gets entries, one id per
     * chosen chat, and both go to ForwardFileOperation.
     */
    private ArrayList<String> listReceiversId;
    private ArrayList<String> listGroupsId;

    /**
     * Kept as fields so onDestroy can cancel the delayed component load if the activity closes
     * within the 350 ms delay.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Set for any ACTION_SEND with a MIME type, text shares included. clickDone tests sharedText
     * first, so a text share never reaches the file dialog.
     */
    private boolean isShareFileFromAnotherApp;
    private Uri uri;
    private FileMessage.Type type;
    /**
     * Stays "" for a forward. It is set from the stream URI by handleSendFile and reset to "" when
     * that path is rejected.
     */
    private String filePath = "";
    private String sharedText;

    /**
     * Handles chat creation events on the main thread. Each success path finishes this activity,
     * makes the event's chat current in ChatManager and opens ChatActivity.
     */
    private final CreateChatSubcriber createChatSubcriber = new CreateChatSubcriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onCreatePeerChat(CreatePeerChatEvent event) {
            // Event type 1008 shows the telInvalid message and keeps the chooser open, so the user
            // can pick again.
            if (event.getType() == 1008) {
                showSnackBar(R.string.telInvalid);
            } else {
                finish();
                ChatManager.getInstance().setChat(event.getChat());
                ViewManager.getInstance().showPage(ChatActivity.class);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onAddContact(CreateChatEvent event) {
            // Proceeds only while the chooser fragment still occupies the content area; otherwise
            // a system error toast is shown and the activity stays.
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment != null) {
                finish();
                ChatManager.getInstance().setChat(event.getChat());
                ViewManager.getInstance().showPage(ChatActivity.class);
            } else {
                ToastUtils.getInstance().showShortToast(R.string.system_error);

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forward extras; a share from another app carries none of them, and handleSendFile then
        // overwrites fileName and fileSize.
        fileName = getIntent().getStringExtra("file_name");
        fileSize = getIntent().getLongExtra("file_size", 0);
        fileTypeOrdinal = getIntent().getIntExtra("file_type", 0);
        msgId = getIntent().getStringExtra("msg_id");
        AppLog.tagApp().detailError("LINK name" + fileName);
        AppLog.tagApp().detailError("LINK size" + fileSize);
        AppLog.tagApp().detailError("LINK type" + fileTypeOrdinal);
        AppLog.tagApp().detailError("LINK msgid" + msgId);

        // clickDone later looks this fragment up by android.R.id.content and casts it to
        // ForwardFileFragment, so nothing else may be placed there.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ForwardFileFragment()).commit();
        setTitle(R.string.app_chat_forward_choose_friend);
        //Xu ly intent
        initIntentReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // handler is null unless the share flow ran loadComponent; removing the callback keeps the
        // delayed registration from starting after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Builds the dialog title from the selection. One chat gives str_share_with filled with its
     * name. Three chats give the same text filled with "3 " plus str_share_friend. With none
     * chosen the title stays "".
     */
    public void clickDone(View view) {
        listReceiversId = new ArrayList<>();
        listGroupsId = new ArrayList<>();
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            AppLog.tagApp().e("NULL Fragment");
            return;
        }
        // The cast relies on the fragment added in onCreate.
        ArrayList<Chat> choosen = ((ForwardFileFragment) fragment).getChoosen();
        String title = "";
        if (choosen != null && choosen.size() == 1) {
            title = String.format(getString(R.string.str_share_with), choosen.get(0).getName());
        } else if (choosen.size() > 1) {
            title = String.format(getString(R.string.str_share_with), choosen.size() + " " + getString(R.string.str_share_friend));
        }
        // Every chosen chat's id is added here regardless of the kind of chat.
        for (Chat chat : choosen) {
            listGroupsId.add(chat.getId());

        }
        // A shared text goes to each chosen chat as a text message. An external share sends the
        // file path and its FileMessage.Type. A forward sends the stored msgId and the type ordinal.
        if (sharedText != null) {
            openDialogConfirmShareText(this, sharedText, choosen);
        } else if (isShareFileFromAnotherApp) {
            AppLog.tagApp().e("SHARE From other app");
            openConfirmDialogShareFile(this, title, fileName, fileSize, type, filePath, choosen);

        } else {
            openConfirmDialog(title, fileName, fileSize, fileTypeOrdinal);
        }
        // Shown right after the dialog opens, on all three paths, before the user confirms.
        ToastUtils.getInstance().showCustomToast(this, "Chia sẻ file");
    }

    public void clickCancel(View view) {
        this.finish();

    }


    /**
     * Dialog xác nhận gửi
     */
    private void openConfirmDialog(String title, String name, long size, int type) {
        // Dialog for forwarding a stored message. Ordinals 0 to 4 map to file, image, PDF, Excel
        // and Word icons, and any other value, such as 99, falls back to the generic file icon.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_forward_file);
        ImageView typeIcon = dialog.findViewById(R.id.iv_dialog_confirm_forward_file_type);
        switch (type) {
            case 0:
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_file));
                break;
            case 1:
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_image));
                break;
            case 2:
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_pdf));
                break;
            case 3:
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_excel));
                break;
            case 4:
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_word));
                break;
            default:
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_file));
                break;
        }
        TextView nameTv = dialog.findViewById(R.id.tv_dialog_confirm_forward_file_name);
        nameTv.setText(name);
        TextView titleTv = dialog.findViewById(R.id.tv_dialog_confirm_forward_file_title);
        titleTv.setText(title);
        TextView sizeTv = dialog.findViewById(R.id.tv_dialog_confirm_forward_file_size);
        // The byte count is formatted by FileUtilis.fileSize for display only; the raw size drives
        // the limit check on send.
        sizeTv.setText(FileUtilis.fileSize(size, false));
        final EditText inputMessage = dialog.findViewById(R.id.edit_dialog_confirm_forward_file_input_message);
        TextView send = dialog.findViewById(R.id.tv_dialog_confirm_forward_file_send);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_dialog_confirm_forward_file_cancel);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 25 MB limit for forwarded files
                if (size >= 26214400L) {
                    ToastEvent toastEvent = new ToastEvent(R.string.str_app_chat_send_file_to_large);
                    AppBusManager.getInstance().post(toastEvent);
                } else {
                    // Forwards by msgId, so the server-side message is referenced instead of a
                    // local file, together with the text typed into the dialog.
                    new ForwardFileOperation(msgId, listReceiversId, listGroupsId, inputMessage.getText().toString()).fire();
                }
                // Runs on both branches, so an oversized file also closes the dialog and the
                // activity after the toast event is posted.
                dialog.dismiss();
                ForwardFileActivity.this.finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the activity and the selection remain, so the
                // user can change the chosen chats.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Enters share mode only for ACTION_SEND with a type. Neither handler's finish() stops this
     * method, so component loading and the chat refresh below still run after a rejected share.
     */
    private void initIntentReceiver() {

        Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();
        // Only ACTION_SEND with a MIME type enters the share flow. A "text/plain" share without
        // EXTRA_STREAM is handled as text; any other share is handled as a file.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            isShareFileFromAnotherApp = true;
            AppLog.tagApp().e("SHAREFILE + GET aCTION SEND type: " + type);

            if ("text/plain".equals(type) && !intent.hasExtra(Intent.EXTRA_STREAM)) {
                handleSendText(intent); // Handle text being sent

            } else {
                handleSendFile(intent);
            }
            // load component
            loadComponent();
            // Writes every stored chat back through insertChat and posts the map in an
            // UpdateChatListViewEvent; an empty map posts nothing.
            Map<String, Chat> chats = SqlDatabaseManager.getInstance().getChatList();
            if (chats.size() > 0) {
                for (Chat chat : chats.values()) {
                    SqlDatabaseManager.getInstance().insertChat(chat);

                }
                AppBusManager.getInstance().post(new UpdateChatListViewEvent(chats));
            }

        }
    }

    private void loadComponent() {
        // The task registers components and loads third-party libraries off the main thread. Then,
        // on the main thread, it applies a saved language and fires LoadSessionOperation marked as
        // a file share.
        runnable = new Runnable() {
            @Override
            public void run() {
                new InAppTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... param) {
                        // Đăng ký component
                        RegistrationManager.registerComponents(ForwardFileActivity.this);
                        // Cắm thư viện
                        LoadLibraryThirdParty.instance().load(ForwardFileActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // check đã chọn ngôn ngữ Setting theo ngôn ngữ
                        if (AppPrefManager.getInstance().hasKey("language")) {
                            String lang = AppPrefManager.getInstance().getString("language", Locale.getDefault().getLanguage());
                            Utils.changeLocaleSetting(ViewManager.getInstance().getContext(), lang);
                        }
                        //load session with share file
                        LoadSessionOperation loadSessionOperation = new LoadSessionOperation();
                        loadSessionOperation.setShareFile(true);
                        loadSessionOperation.fire();
                    }
                }.execute();

            }
        };
        // Created in onCreate, so the runnable is posted to the main thread's looper.
        handler = new Handler();
        // Defers the work 350 ms after onCreate; onDestroy removes it if the activity ends first.
        handler.postDelayed(runnable, 350L);
    }

    private void handleSendText(Intent intent) {
        // A non-null sharedText is what later sends clickDone to the text dialog. An empty or
        // missing text ends the share here instead.
        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // An empty text has nothing to send, as in the chat screen, so the share ends here.
        if (StringUtils.isEmpty(sharedText)) {
            ToastUtils.getInstance().showShortToast(R.string.app_message_more_edit_msg_error);
            finish();
        }
    }

    private void handleSendFile(Intent intent) {
        // A missing stream ends the share with a system error toast.
        uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            ToastUtils.getInstance().showShortToast(R.string.system_error);
            finish();
            return;
        }
        // The data-directory check uses the URI's own path, before any cache copy is made.
        filePath = uri.getPath();
        File file = new File(filePath);
        // Rejects a path that resolves into this app's private data directory; a failed check also
        // counts as inside.
        if (isInsideAppDataDir(file)) {
            AppLog.tagApp().e("SHAREFILE + rejected path: " + filePath);
            filePath = "";
            ToastUtils.getInstance().showShortToast(R.string.system_error);
            finish();
            return;
        }
        // A content URI names no file: a copy of it in the cache is what is sent.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try {
                // filePath and file now point at the cache copy, so the name, size and type below
                // are read from the copy.
                filePath = MediaUtils.copyToCache(this, uri).getPath();
                file = new File(filePath);
            } catch (IOException | SecurityException e) {
                ToastUtils.getInstance().showShortToast(R.string.system_error);
                finish();
                return;
            }
        }
        // Takes the text after the last '/': "/storage/docs/report.pdf" gives "report.pdf". A path
        // with no '/' gives lastIndexOf -1, and -1 + 1 = 0 keeps the whole string.
        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        // File.length returns 0 when the file does not exist, so an unreadable path shows as size
        // 0.
        fileSize = file.length();
        // The type is derived from the file name alone, and openConfirmDialogShareFile picks its
        // icon from it.
        type = MediaUtils.getFileType(fileName);
        AppLog.tagApp().e("SHAREFILE + fileName: " + fileName);
        AppLog.tagApp().e("SHAREFILE+ fileSize: " + fileSize);
        AppLog.tagApp().e("SHAREFILE+ filePath: " + filePath);
        AppLog.tagApp().e("SHAREFILE+ fileType: " + type);
        AppLog.tagApp().e("------------------------------");


    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the test.
     * Appending the separator keeps a sibling such as "/data/user/0/pkg2/f" from matching a data
     * directory "/data/user/0/pkg". An IOException returns true, so a path that cannot be resolved
     * is rejected.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Dialog xác nhận gửi
     */
    private void openConfirmDialogShareFile(final Context context, String title, final String name, final long size, final FileMessage.Type type, final String filePath, final ArrayList<Chat> chatList) {

        AppLog.tagApp().e("SHAREFILECONFIRM + fileType: " + type);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_forward_file);
        ImageView typeIcon = dialog.findViewById(R.id.iv_dialog_confirm_forward_file_type);
        // DEFAULT, ZIP and any type not listed all show the generic file icon.
        switch (type) {
            case DEFAULT: {
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_file));
                break;
            }
            case IMAGE: {
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_image));
                break;
            }
            case PDF: {
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_pdf));
                break;
            }
            case EXCEL: {
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_excel));
                break;
            }
            case WORD: {
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_word));
                break;
            }
            case ZIP: {
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_file));
                break;
            }
            default:
                typeIcon.setImageDrawable(getDrawable(R.drawable.ic_message_file));

        }
        TextView nameTv = dialog.findViewById(R.id.tv_dialog_confirm_forward_file_name);
        nameTv.setText(name);
        TextView titleTv = dialog.findViewById(R.id.tv_dialog_confirm_forward_file_title);
        titleTv.setText(title);
        TextView sizeTv = dialog.findViewById(R.id.tv_dialog_confirm_forward_file_size);
        sizeTv.setText(FileUtilis.fileSize(size, false));
        final EditText inputMessage = dialog.findViewById(R.id.edit_dialog_confirm_forward_file_input_message);
        TextView send = dialog.findViewById(R.id.tv_dialog_confirm_forward_file_send);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_dialog_confirm_forward_file_cancel);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the local file path (the cache copy for content URIs) and the Chat objects
                // themselves, not the id lists.
                new PushFileSharingOperation(context, filePath, name, type, size, chatList, inputMessage.getText().toString()).fire();
                // Cleared once sent, before the dialog closes and the activity finishes.
                isShareFileFromAnotherApp = false;
                dialog.dismiss();
                ForwardFileActivity.this.finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only the dialog; the activity stays open for another choice.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Text confirmation dialog: it shows the shared text as received and has no extra message
     * field.
     */
    private void openDialogConfirmShareText(final Context context, final String content, final ArrayList<Chat> chatList) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_share_text);

        TextView contentTv = dialog.findViewById(R.id.tv_dialog_confirm_share_content);
        contentTv.setText(content);

        TextView send = dialog.findViewById(R.id.tv_dialog_confirm_share_send);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_dialog_confirm_share_cancel);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent as the chat screen sends a text, once per chosen chat; the open chat is
                // put back afterwards.
                Chat open = ChatManager.getInstance().getChat();
                for (Chat chat : chatList) {
                    ChatManager.getInstance().setChat(chat);
                    ChatManager.getInstance().sendTextMessage(content);
                }
                // Restores whatever chat was current before the loop, so opening this dialog
                // leaves ChatManager's current chat unchanged.
                ChatManager.getInstance().setChat(open);
                dialog.dismiss();
                ForwardFileActivity.this.finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves sharedText set, so a later tap on Done opens this dialog again.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
