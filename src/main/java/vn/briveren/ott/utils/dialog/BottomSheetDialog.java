/*
 * Shows a bottom sheet of actions for one message and carries out the action the user picks.
 * onCreateView hides every action row. onActivityCreated then shows rows based on who sent the
 * message, its status, SMS state and type, and the chat type. onClick sends the tapped row to a
 * helper and then dismisses the sheet. The helpers either fire an operation object, write to
 * SqlDatabaseManager, post an event on AppBusManager, or open a further dialog for confirmation or
 * editing, all reading the message field set through setMessage.
 */
package vn.briveren.ott.utils.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.FileMessage;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.PhotoMessage;
import vn.briveren.ott.model.messsage.TextMessage;
import vn.briveren.ott.model.messsage.VoiceMessage;
import vn.briveren.ott.operation.message.DeleteMessageOperation;
import vn.briveren.ott.operation.message.EditMessageOperation;
import vn.briveren.ott.operation.message.SendMessageOperation;
import vn.briveren.ott.operation.message.SendQuoteMessageOperation;
import vn.briveren.ott.operation.message.SendSMSOutManualOperation;
import vn.briveren.ott.operation.message.UploadFileOperation;
import vn.briveren.ott.operation.message.UploadPhotoOperation;
import vn.briveren.ott.operation.message.UploadVoiceOperation;
import vn.briveren.ott.pubsub.event.PreviewQuoteEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.briveren.ott.view.activity.chat.ForwardFileActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.StringUtils;
import vn.jalvaro.core.move.utilities.ToastUtils;

/**
 * Bottom sheet of actions for one chat message. setMessage and setChat must both be called before
 * the sheet is shown; onActivityCreated dismisses the sheet when they are lost on recreation, and chat is read only for
 * the sender's own messages.
 */
public class BottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Each action has one row. onCreateView finds the row by id and onClick routes it by the same
     * id, so a new action needs a layout id, a field, a visibility rule and a switch case.
     */
    private TextView mResend, mSMSOUT, mEdit, mDelete, mCancel, mCopy, mForward, mDownload, mQuote;

    private Message message = null;
    /**
     * Only its type is read, to decide whether the SMS-out row appears; a peer chat shows it.
     */
    private Chat chat = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_chat_dialog_bottom_sheet, container, false);
        mResend = (TextView) v.findViewById(R.id.more_message_resend);
        mSMSOUT = (TextView) v.findViewById(R.id.more_message_smsout);
        mEdit = (TextView) v.findViewById(R.id.more_message_edit);
        mDelete = (TextView) v.findViewById(R.id.more_message_delete);
        mCancel = (TextView) v.findViewById(R.id.more_message_cancel);
        mCopy = (TextView) v.findViewById(R.id.more_message_copy);
        mForward = (TextView) v.findViewById(R.id.more_message_forward);
        mDownload = (TextView) v.findViewById(R.id.more_message_download);
        mQuote = (TextView) v.findViewById(R.id.more_message_quote);

        // Every row starts hidden. Any row that onActivityCreated never sets stays hidden, for
        // example forward and download on the sender's own messages.
        mResend.setVisibility(View.GONE);
        mSMSOUT.setVisibility(View.GONE);
        mEdit.setVisibility(View.GONE);
        mDelete.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        mCopy.setVisibility(View.GONE);
        mForward.setVisibility(View.GONE);
        mDownload.setVisibility(View.GONE);
        mQuote.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the system recreates the fragment the setter fields are empty, so close the sheet.
        if (message == null || chat == null) {
            dismiss();
            return;
        }
        // For the sender's own messages, resend shows only after a send error. Example: an own
        // text in a peer chat, sent without error and with Sms.NONE, shows SMS-out, delete, edit,
        // quote and copy, and hides resend.
        if (message.isMine()) {
            if (message.getStatus() == Message.Status.MSG_SEND_ERROR)
                mResend.setVisibility(View.VISIBLE);
            else
                mResend.setVisibility(View.GONE);

            // If the SMS state is anything other than NONE, this sheet offers no edit, delete or
            // SMS-out for the message.
            if (message.getSmsout() == Message.Sms.NONE) {
                if (chat.getType() == Chat.Type.PEER)
                    mSMSOUT.setVisibility(View.VISIBLE);
                else
                    mSMSOUT.setVisibility(View.GONE);
                mDelete.setVisibility(View.VISIBLE);
                if (message.getType() == Message.Type.TEXT)
                    mEdit.setVisibility(View.VISIBLE);
                else
                    mEdit.setVisibility(View.GONE);
            } else {
                mSMSOUT.setVisibility(View.GONE);
                mEdit.setVisibility(View.GONE);
                mDelete.setVisibility(View.GONE);
            }

        } else {
            // Messages from others can only gain forward and download, and only when they are file
            // messages.
            if (message.getType() == Message.Type.FILE) {
                mForward.setVisibility(View.VISIBLE);
                mDownload.setVisibility(View.VISIBLE);
            } else {
                mForward.setVisibility(View.GONE);
                mDownload.setVisibility(View.GONE);
            }
        }

        // Quote is shown for text messages whether or not they are the sender's own.
        if (message.getType() == Message.Type.TEXT)
            mQuote.setVisibility(View.VISIBLE);
        else
            mQuote.setVisibility(View.GONE);

        // Copy is hidden for a message in the deleted state and for a delete-marker message, and
        // shown for everything else.
        if (message.getState() == Message.State.DELETED || message.getType() == Message.Type.DELETE_MSG)
            mCopy.setVisibility(View.GONE);
        else
            mCopy.setVisibility(View.VISIBLE);

        // Listeners are attached only after visibility is settled. Hidden rows get a listener too
        // but cannot be tapped while GONE.
        mResend.setOnClickListener(this);
        mSMSOUT.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mCopy.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mDownload.setOnClickListener(this);
        mQuote.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatch on the view id. An id not listed here, such as the cancel row, only reaches the
        // dismiss below.
        switch (id) {
            case R.id.more_message_copy:
                copyMessage(message);
                break;
            case R.id.more_message_delete:
                deleteMessage(message);
                break;
            case R.id.more_message_resend:
                resendMessage(message);
                break;
            case R.id.more_message_smsout:
                sendSMSOUT(message);
                break;
            case R.id.more_message_edit:
                editMessage(message);
                break;
            case R.id.more_message_forward: {
                forwardMessage(message);
                break;
            }
            case R.id.more_message_download: {
                downloadFile(message);
                break;
            }
            case R.id.more_message_quote: {
                // Quoting does not happen here. The event carries the message on the bus to
                // whichever subscriber builds the quote preview.
                AppBusManager.instance().post(new PreviewQuoteEvent(message));
                break;
            }
        }
        // This runs for every tap, so the sheet also closes right after edit or delete have opened
        // their own dialog through the fragment manager.
        hide();
    }

    private void hide() {
        this.dismiss();
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    /**
     * Only text messages with non-empty text can be edited, and the current text fills the field.
     * On OK, empty input shows an error toast. Unchanged input does nothing. Changed input is
     * written into the same TextMessage object and sent with EditMessageOperation.
     */
    void editMessage(Message message) {
        if (message.getType() == Message.Type.TEXT) {
            TextMessage data = (TextMessage) message.getData();
            if (StringUtils.isEmpty(data.getText())) return;
            EditTextDialog.init(getString(R.string.app_message_more_edit_msg),
                    getString(R.string.app_message_more_edit_msg), data.getText(),
                    new OnEditDialogAction() {
                        @Override
                        public void onEdited(String text) {
                            if (TextUtils.isEmpty(text)) {
                                ToastUtils.showLongToast(BottomSheetDialog.this.getContext(),
                                        R.string.app_message_more_edit_msg_error);
                            } else {
                                // Pressing OK without changing anything sends no edit.
                                if (!data.getText().equals(text)) {
                                    data.setText(text);
                                    message.setData(data);
                                    new EditMessageOperation(message).fire();
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    })
                    .show(this.getFragmentManager(), "edit-message");
        }
    }

    /**
     * Asks for confirmation first. A message whose status is sending or send error is removed only
     * from the local database, and the view gets an UpdateMessageViewEvent with its id and a null
     * value. Any other status goes through DeleteMessageOperation.
     */
    void deleteMessage(final Message message) {
        AskConfirmDialog.init(getString(R.string.delete_message_confirm),
                new OnConfirmDialogAction() {
                    @Override
                    public void onAccept() {
                        if (message.getStatus() == Message.Status.MSG_SEND_ERROR
                                || message.getStatus() == Message.Status.MSG_SENDING) {
                            SqlDatabaseManager.getInstance().removeMessage(message.getId());
                            AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), null));
                        } else {
                            new DeleteMessageOperation(message).fire();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(this.getFragmentManager(), getString(R.string.delete));
    }

    void sendSMSOUT(final Message message) {
        new SendSMSOutManualOperation(message).fire();
    }

    /**
     * Marks the message as sending and stores it, so the stored status is sending before any
     * operation runs. Text, contact, sticker and location are sent again as they are. Photo, voice
     * and file are uploaded again from their local path. Quote has its own operation. Any other
     * type is only marked and stored.
     */
    void resendMessage(Message message) {
        message.setStatus(Message.Status.MSG_SENDING);
        SqlDatabaseManager.getInstance().insertMessage(message);
        if (message.getType() == Message.Type.TEXT
                || message.getType() == Message.Type.CONTACT
                || message.getType() == Message.Type.STICKER
                || message.getType() == Message.Type.LOCATION) {
            new SendMessageOperation(message).fire();
        } else if (message.getType() == Message.Type.PHOTO) {
            new UploadPhotoOperation(message, ((PhotoMessage) message.getData()).getLocalPath()).fire();
        } else if (message.getType() == Message.Type.VOICE) {
            new UploadVoiceOperation(message, ((VoiceMessage) message.getData()).getLocalPath()).fire();
        } else if (message.getType() == Message.Type.FILE) {
            new UploadFileOperation(message, ((FileMessage) message.getData()).getLocalPath()).fire();
        } else if (message.getType() == Message.Type.QUOTE) {
            new SendQuoteMessageOperation(message).fire();
        }
    }

    /**
     * Copies the preview string, not the raw message data. Any exception, such as a null activity,
     * is logged, and then no success toast appears.
     */
    void copyMessage(Message message) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("VietTalk", message.getMessagePreview(getContext()));
            clipboard.setPrimaryClip(clip);
            ToastUtils.showLongToast(getContext(), R.string.app_message_more_copy_success);
        } catch (Exception ex) {
            AppLog.tagApp().detailError(ex.toString());
        }
    }

    /**
     * Only file messages are forwarded. The forward screen gets the file name, the size, the
     * ordinal of the file type and the message id. Other types do nothing, and exceptions are only
     * printed.
     */
    private void forwardMessage(Message message) {
        try {
            if (message.getType() == Message.Type.FILE) {
                AppLog.tagApp().e("FORWARD FILE");
                ViewManager.getInstance().showPageForwardFile(ForwardFileActivity.class,
                        ((FileMessage) message.getData()).getName(),
                        ((FileMessage) message.getData()).getSize(),
                        ((FileMessage) message.getData()).getType().ordinal(),
                        message.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download is handed to FileUtilis with the whole message, and exceptions are only printed.
     */
    private void downloadFile(Message message) {
        try {
            FileUtilis.downloadFile(getContext(), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
