/*
 * Binds chat message rows and their date headers for a chat list. bindView caches a row's
 * sub-views in a ViewHolder stored as the frame's tag. It then hides every optional part, shows
 * either the own-message bubble or the other-party bubble, and fills it through a helper chosen by
 * message type. Own messages also get a delivery-state icon from handleStatus and a resend button.
 * Tap and long-press listeners route to click and longTap, which act only while ChatManager
 * reports an active chat that is not hidden, disabled or blocked.
 */
package vn.briveren.ott.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.IOException;
import java.util.Collection;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.call.CallMessage;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.model.messsage.BusinessContact;
import vn.briveren.ott.model.messsage.ContactMessage;
import vn.briveren.ott.model.messsage.FileMessage;
import vn.briveren.ott.model.messsage.LocationMessage;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.PhotoMessage;
import vn.briveren.ott.model.messsage.QuoteMessage;
import vn.briveren.ott.model.messsage.StickerMessage;
import vn.briveren.ott.model.messsage.TextMessage;
import vn.briveren.ott.model.messsage.VoiceMessage;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.BottomSheetDialog;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.emoticon.EmoticonTextView;
import vn.briveren.ott.utils.widget.voice.VoicePlayerView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ChatRowBinder {

    /**
     * Callback that bindView runs right after ChatManager.resendMessage when the resend icon is
     * tapped. If no script is given, tapping resend does nothing at all.
     */
    public interface ChatRowBinderScript {
        void run();
    }

    /**
     * Tag object for sticky date-header frames; it holds the single date TextView so findViewById
     * runs only on the first bind of a header frame.
     */
    private static class StickyHeaderViewHolder {
        TextView time;
    }

    /**
     * Views of the other party's bubble. It adds a progress bar, looked up inside the file frame,
     * and a spacer that bindView shows only when showTyping is true.
     */
    public static class FriendChatItemHolder extends CommonBubbleHolder {
        public ProgressBar progressBar;
        View spaceForTyping;


        public FriendChatItemHolder() {
            super();
        }
    }

    /**
     * Views only the own-message bubble has: the delivery-state icon set by handleStatus, the
     * resend button, and the SMS-out labels. The smsOutNotice label is shown only for SMS-out
     * messages that also show their time.
     */
    private static class MeChatItemHolder extends CommonBubbleHolder {
        WalaImageView messageState;
        ImageView resend;
        TextView smsOut;
        TextView smsOutNotice;

        private MeChatItemHolder() {
            super();
        }
    }

    /**
     * Sub-views shared by both bubble kinds. Some stay null for one side because bindView never
     * looks them up there. For example, userName and userAvatar are filled only for the friend
     * bubble, and sharedContactPhone only for the own bubble.
     */
    private static class CommonBubbleHolder {
        WalaImageView contactAvatar;
        TextView fileDownload;
        TextView fileForward;
        View fileFrame;
        public WalaImageView fileIcon;
        TextView fileName;
        TextView fileSize;
        View frame;
        View meBubbleContent;
        EmoticonTextView message;
        TextView messageStatus;
        WalaImageView photo;
        ImageView photoStatus;
        View quoteFrame;
        TextView quoteInfo;
        TextView quoteNewMessage;
        TextView quoteOldMessage;
        TextView sharedContactPhone;
        TextView tempPhone;
        TextView timestamp;
        WalaImageView userAvatar;
        LinearLayout userBubble;
        TextView userName;
        VoicePlayerView voice;

        private CommonBubbleHolder() {
        }
    }

    /**
     * Per-row cache kept in the frame's tag. Every row layout carries both bubbles plus a
     * system-log line, and each bind shows at most one of them.
     */
    private static class ViewHolder {
        TextView mMessageSystem;
        /**
         * Set to the adapter position on every bind; nothing in this class reads it back.
         */
        int position;
        final FriendChatItemHolder friendBubble;
        final MeChatItemHolder meBubble;


        private ViewHolder() {
            this.friendBubble = new FriendChatItemHolder();
            this.meBubble = new MeChatItemHolder();
        }
    }

    /**
     * Fills one recycled row for message. The alreadyBinded flag is passed to handleStatus and
     * decides whether sent, delivered and seen states show an icon. Rows are reused, so every view
     * a previous message may have changed is reset here before the type switch, including
     * visibility, text size, layout params, max lines, text color, compound drawables and
     * listeners.
     */
    static void bindView(final BaseActivity activity, View frame, final Message message, int position, boolean alreadyBinded, boolean showTyping, final ChatRowBinderScript script) {
        // A frame that has been through bindStickyHeaderView carries a StickyHeaderViewHolder tag,
        // and this cast would throw on it. Header frames and message frames must therefore never
        // be swapped.
        ViewHolder holder = (ViewHolder) frame.getTag();
        // The lookups below run once per frame. Later binds reuse the cached references, which
        // keeps scrolling from walking the view tree on every row.
        if (holder == null) {
            holder = new ViewHolder();
            frame.setTag(holder);
            holder.mMessageSystem = (TextView) frame.findViewById(R.id.app_chat_list_buble_item_log);
            holder.friendBubble.frame = frame.findViewById(R.id.friend_frame);
            holder.friendBubble.userName = (TextView) frame.findViewById(R.id.friend_name);
            holder.friendBubble.userAvatar = (WalaImageView) frame.findViewById(R.id.friend_avatar);
            holder.friendBubble.userBubble = (LinearLayout) frame.findViewById(R.id.friend_bubble);
            holder.friendBubble.voice = (VoicePlayerView) frame.findViewById(R.id.friend_voice);
            holder.friendBubble.photo = (WalaImageView) frame.findViewById(R.id.friend_photo);
            holder.friendBubble.photoStatus = (ImageView) frame.findViewById(R.id.friend_photo_state);
            holder.friendBubble.contactAvatar = (WalaImageView) frame.findViewById(R.id.friend_contact_avatar);
            holder.friendBubble.message = (EmoticonTextView) frame.findViewById(R.id.friend_message);
            holder.friendBubble.messageStatus = (TextView) frame.findViewById(R.id.friend_message_status);
            holder.friendBubble.tempPhone = (TextView) frame.findViewById(R.id.friend_temp_phone);
            holder.friendBubble.timestamp = (TextView) frame.findViewById(R.id.friend_timestamp);
            holder.friendBubble.spaceForTyping = frame.findViewById(R.id.friend_space_for_typing);
            holder.friendBubble.fileFrame = frame.findViewById(R.id.friend_file);
            // File sub-views are looked up inside fileFrame rather than the whole row, so these
            // ids are only searched within the file block.
            holder.friendBubble.fileDownload = (TextView) holder.friendBubble.fileFrame.findViewById(R.id.friend_file_download);
            holder.friendBubble.fileForward = (TextView) holder.friendBubble.fileFrame.findViewById(R.id.friend_file_forward);
            holder.friendBubble.fileName = (TextView) holder.friendBubble.fileFrame.findViewById(R.id.friend_file_name);
            holder.friendBubble.fileSize = (TextView) holder.friendBubble.fileFrame.findViewById(R.id.friend_file_size);
            holder.friendBubble.fileIcon = (WalaImageView) holder.friendBubble.fileFrame.findViewById(R.id.friend_file_icon);
            holder.friendBubble.progressBar = (ProgressBar) holder.friendBubble.fileFrame.findViewById(R.id.friend_file_pb_preview_file);

            holder.friendBubble.quoteFrame = frame.findViewById(R.id.friend_quote);
            holder.friendBubble.quoteOldMessage = (TextView) holder.friendBubble.quoteFrame.findViewById(R.id.friend_quote_old_message);
            holder.friendBubble.quoteNewMessage = (TextView) holder.friendBubble.quoteFrame.findViewById(R.id.friend_quote_new_message);
            holder.friendBubble.quoteInfo = (TextView) holder.friendBubble.quoteFrame.findViewById(R.id.tv_friend_quote_info);

            holder.meBubble.frame = frame.findViewById(R.id.me_frame);
            holder.meBubble.userBubble = (LinearLayout) frame.findViewById(R.id.me_bubble);
            holder.meBubble.voice = (VoicePlayerView) frame.findViewById(R.id.me_voice);
            holder.meBubble.photo = (WalaImageView) frame.findViewById(R.id.me_photo);
            holder.meBubble.photoStatus = (ImageView) frame.findViewById(R.id.me_photo_state);
            holder.meBubble.contactAvatar = (WalaImageView) frame.findViewById(R.id.me_contact_avatar);
            holder.meBubble.message = (EmoticonTextView) frame.findViewById(R.id.me_message);
            holder.meBubble.sharedContactPhone = (TextView) frame.findViewById(R.id.me_contact_phone);
            holder.meBubble.tempPhone = (TextView) frame.findViewById(R.id.me_smsout_temp);
            holder.meBubble.resend = (ImageView) frame.findViewById(R.id.me_resend);
            holder.meBubble.timestamp = (TextView) frame.findViewById(R.id.me_timestamp);
            holder.meBubble.smsOut = (TextView) frame.findViewById(R.id.me_sms_out);
            holder.meBubble.messageState = (WalaImageView) frame.findViewById(R.id.me_msg_state);
            holder.meBubble.smsOutNotice = (TextView) frame.findViewById(R.id.me_smsout_notice);
            holder.meBubble.meBubbleContent = frame.findViewById(R.id.me_bubble_frame);
            holder.meBubble.messageStatus = (TextView) frame.findViewById(R.id.me_message_status);

            holder.meBubble.fileFrame = frame.findViewById(R.id.me_file);
            holder.meBubble.fileDownload = (TextView) holder.meBubble.fileFrame.findViewById(R.id.me_file_download);
            holder.meBubble.fileForward = (TextView) holder.meBubble.fileFrame.findViewById(R.id.me_file_forward);
            holder.meBubble.fileName = (TextView) holder.meBubble.fileFrame.findViewById(R.id.me_file_name);
            holder.meBubble.fileSize = (TextView) holder.meBubble.fileFrame.findViewById(R.id.me_file_size);
            holder.meBubble.fileIcon = (WalaImageView) holder.meBubble.fileFrame.findViewById(R.id.me_file_icon);

            holder.meBubble.quoteFrame = frame.findViewById(R.id.me_quote);
            holder.meBubble.quoteOldMessage = (TextView) holder.meBubble.quoteFrame.findViewById(R.id.me_quote_old_message);
            holder.meBubble.quoteNewMessage = (TextView) holder.meBubble.quoteFrame.findViewById(R.id.me_quote_new_message);
            holder.meBubble.quoteInfo = (TextView) holder.meBubble.quoteFrame.findViewById(R.id.tv_me_quote_info);

            // Sets the base text size. The per-bind resets later in this method repeat it, because
            // showLocation sets 13 and showCardContact sets 15 on the same view.
            holder.friendBubble.message.setTextSize(15f);
            holder.meBubble.message.setTextSize(15f);
        }
        holder.position = position;
        final Context context = frame.getContext();

        // The system-log line is hidden by default. Only showDefaults turns it back on, for group
        // and chat event messages.
        holder.mMessageSystem.setVisibility(View.GONE);

        if (message == null) {
            AppLog.tagApp().detailError("Binding Message Null");
        }

        // These two lines make exactly one bubble frame visible, chosen by isMine. Some type cases
        // below may then hide that frame too, leaving only the system line or nothing.
        holder.meBubble.frame.setVisibility(message.isMine() ? View.VISIBLE : View.GONE);
        holder.friendBubble.frame.setVisibility(message.isMine() ? View.GONE : View.VISIBLE);
        final Member member;
        if (message.isMine()) {

            {
                // Reset the text size and layout params that showLocation may have changed on a
                // previous bind. It sets 13 sp and a fixed 580-pixel width, while this restores
                // WRAP_CONTENT with weight 1.
                holder.meBubble.message.setTextSize(15f);
                holder.meBubble.sharedContactPhone.setVisibility(View.GONE);
                holder.meBubble.timestamp.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);
                holder.meBubble.timestamp.setText(Utils.timeInChat(message.getTime()));
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                holder.meBubble.message.setLayoutParams(layoutParam);
                // The bubble drawable is picked on two axes: SMS-out or not, and whether the
                // avatar is shown. The "_hide" variants are used when isShowAvatar is false.
                // Setting it on every bind also restores a background that showSticker cleared on
                // a previous message.
                if (message.getSmsout() == Message.Sms.NONE) {
                    holder.meBubble.userBubble.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_me_hide : R.drawable.bg_bubble_me);
                    holder.meBubble.smsOutNotice.setVisibility(View.GONE);
                } else {
                    holder.meBubble.userBubble.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_me_hide_type_sms : R.drawable.bg_bubble_me_type_sms);
                    holder.meBubble.smsOutNotice.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);
                }
                // Clear any left icon a CALL message put on this shared text view, so text rows do
                // not inherit a phone icon.
                holder.meBubble.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                handleStatus(holder, message, alreadyBinded);
                // Own messages always show the state view; handleStatus has already decided its
                // image, which may be an empty URI.
                holder.meBubble.messageState.setVisibility(View.VISIBLE);
                // For ordinary messages, resend appears only on MSG_SEND_ERROR. For SMS-out
                // messages only SMS_ERROR counts, and the chat status is ignored.
                if (message.getSmsout() == Message.Sms.NONE)
                    holder.meBubble.resend.setVisibility(message.getStatus() == Message.Status.MSG_SEND_ERROR ? View.VISIBLE : View.GONE);
                else
                    holder.meBubble.resend.setVisibility(message.getSmsout() == Message.Sms.SMS_ERROR ? View.VISIBLE : View.GONE);
                // The listener is replaced on every bind so it captures the current message, not
                // the one the frame showed before.
                holder.meBubble.resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (script != null) {
                            ChatManager.resendMessage(message);
                            script.run();
                        }
                    }
                });
                // Hide every content view. Only the type case below turns on the ones this message
                // needs, so no view from a recycled row stays shown.
                holder.meBubble.photo.setVisibility(View.GONE);
                holder.meBubble.photoStatus.setVisibility(View.GONE);
                holder.meBubble.voice.setVisibility(View.GONE);
                holder.meBubble.contactAvatar.setVisibility(View.GONE);
                holder.meBubble.message.setVisibility(View.GONE);
                holder.meBubble.smsOut.setVisibility(View.GONE);
                holder.meBubble.photo.setClickable(false);
                holder.meBubble.tempPhone.setVisibility(View.GONE);
                holder.meBubble.fileFrame.setVisibility(View.GONE);
                holder.meBubble.messageStatus.setVisibility(View.GONE);
                holder.meBubble.quoteFrame.setVisibility(View.GONE);

                // Tap and long-press go on the inner bubble content for own messages, while the
                // friend side attaches them to its whole frame.
                holder.meBubble.meBubbleContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click(context, message);
                    }
                });

                holder.meBubble.meBubbleContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longTap(activity, message);
                        // Returning true consumes the long press, so no click fires when the
                        // finger lifts, as on the friend bubble.
                        return true;
                    }
                });
                // Non-empty temp phone: show it as "+" followed by the number, then replace it
                // with the alias of a matching entry in ChatManager's temp-phone map. If several
                // entries share the number, the last one iterated with a non-empty alias wins.
                if (StringUtils.isEmpty(message.getTempPhone())) {
                    holder.meBubble.tempPhone.setVisibility(View.GONE);
                    holder.meBubble.tempPhone.setText("");
                } else {
                    holder.meBubble.tempPhone.setVisibility(View.VISIBLE);
                    holder.meBubble.tempPhone.setText("+" + message.getTempPhone());
                    Collection<TempPhone> temps = ChatManager.getInstance().getTempPhoneHashMap().values();
                    for (TempPhone tempPhone : temps) {
                        if (tempPhone.getNumber().equals(message.getTempPhone())) {
                            if (!StringUtils.isEmpty(tempPhone.getAlias())) {
                                holder.meBubble.tempPhone.setText(tempPhone.getAlias());
                            }
                        }
                    }
                }

                // Deleted messages skip the type switch entirely. The text view shows the deleted
                // notice on the delete-style bubble with the base text color, and the status line
                // shows the deleted icon.
                if (message.getState() == Message.State.DELETED) {
                    holder.meBubble.message.setVisibility(View.VISIBLE);
                    holder.meBubble.message.setText(R.string.message_deleted);
                    holder.meBubble.userBubble.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_me_hide_delete: R.drawable.bg_bubble_me_delete);
                    holder.meBubble.message.setTextColor(context.getResources().getColor(R.color.text_base_color));
                    holder.meBubble.messageStatus.setVisibility(View.VISIBLE);
                    holder.meBubble.messageStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_status_deleted, 0, 0, 0);
                } else {
                    if (message.getState() == Message.State.EDITED) {
                        holder.meBubble.messageStatus.setVisibility(View.VISIBLE);
                        holder.meBubble.messageStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_status_edited, 0, 0, 0);
                    } else {
                        // INVISIBLE rather than GONE keeps the status line's space in the layout,
                        // so bubbles of edited and unedited own messages line up at the same
                        // height.
                        holder.meBubble.messageStatus.setVisibility(View.INVISIBLE);
                        holder.meBubble.messageStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_status_edited, 0, 0, 0);
                    }
                    // White text and unlimited lines undo what the deleted branch and
                    // showCardContact (2 lines) may have left on this recycled view.
                    holder.meBubble.message.setTextColor(context.getResources().getColor(R.color.white));
                    holder.meBubble.message.setMaxLines(Integer.MAX_VALUE);
                    switch (message.getType()) {
                    case TEXT:
                        showText(holder.meBubble.message, message);
                        break;
                    case PHOTO:
                        showPhoto(holder.meBubble.photo, message);
                        break;
                    case VOICE:
                        showVoice(holder.meBubble.voice, message);
                        break;
                    case QUOTE:
                        showQuote(holder.meBubble.quoteFrame, holder.meBubble.quoteOldMessage, holder.meBubble.quoteNewMessage, holder.meBubble.quoteInfo, message);
                        break;
                    case VIDEO:
                        // Own VIDEO messages are not drawn: the whole own frame is hidden, and the
                        // system line was already hidden above, so the row shows nothing.
                        holder.meBubble.frame.setVisibility(View.GONE);
                        break;
                    case LOCATION:
                        showLocation(holder.meBubble.photo, holder.meBubble.message, message);
                        break;
                    case STICKER:
                        showSticker(context, holder.meBubble.photo, holder.meBubble.userBubble, message);
                        break;
                    case CONTACT:
                        showCardContact(holder.meBubble.contactAvatar, holder.meBubble.message, message);
                        break;
                    case FILE:
                        holder.meBubble.fileFrame.setVisibility(View.VISIBLE);
                        // FILE data is cast directly. A null payload or a null file type leaves
                        // the file frame visible with whatever name, size and icon the recycled
                        // row held.
                        FileMessage fileMessage = (FileMessage) message.getData();
                        if (fileMessage != null && fileMessage.getType() != null) {
                            // A trailing space is appended to the file name. The size text comes
                            // from FileUtilis.fileSize with its flag set to false.
                            holder.meBubble.fileName.setText(fileMessage.getName() + " ");
                            holder.meBubble.fileSize.setText(FileUtilis.fileSize(fileMessage.getSize(), false));
                            // ZIP and DEFAULT share the generic file icon. A type not listed keeps
                            // the previous icon, since default does nothing.
                            switch (fileMessage.getType()) {
                                case ZIP:
                                    holder.meBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_file);
                                    break;
                                case PDF:
                                    holder.meBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_pdf);
                                    break;
                                case WORD:
                                    holder.meBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_word);
                                    break;
                                case EXCEL:
                                    holder.meBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_excel);
                                    break;
                                case IMAGE:
                                    holder.meBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_image);
                                    break;
                                case DEFAULT:
                                    holder.meBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_file);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case CALL:
                        showCallMe(context, holder.meBubble.frame, holder.meBubble.userBubble, holder.meBubble.message, message);
                        break;
                    case CREATE_CHAT:
                        // Group and chat event types replace the bubble with the centered system
                        // line holding the message preview text.
                        showDefaults(holder.meBubble.frame, context, holder.mMessageSystem, message);
                        break;
                    case ADD_MEMBER:
                        showDefaults(holder.meBubble.frame, context, holder.mMessageSystem, message);
                        break;
                    case REMOVE_MEMBER:
                        showDefaults(holder.meBubble.frame, context, holder.mMessageSystem, message);
                        break;
                    case LEAVE_GROUP:
                        showDefaults(holder.meBubble.frame, context, holder.mMessageSystem, message);
                        break;
                    case CREATE_GROUP:
                        showDefaults(holder.meBubble.frame, context, holder.mMessageSystem, message);
                        break;
                    case EDIT_MSG:
                        // EDIT_MSG and DELETE_MSG entries are hidden on the own side, but on the
                        // friend side they show the out-of-date notice.
                        holder.meBubble.frame.setVisibility(View.GONE);
                        break;
                    case DELETE_MSG:
                        holder.meBubble.frame.setVisibility(View.GONE);
                        break;
                    case CHANGE_NAME_GROUP:
                        showDefaults(holder.meBubble.frame, context, holder.mMessageSystem, message);

                        break;
                    case CHANGE_AVATAR_GROUP:
                        showDefaults(holder.meBubble.frame, context, holder.mMessageSystem, message);
                        break;
                    default:
                        // Any type this switch does not list shows the client-out-of-date string
                        // in the message view.
                        holder.meBubble.message.setVisibility(View.VISIBLE);
                        holder.meBubble.message.setText(R.string.error_client_out_of_date);
                    }
                }
            }
        } else {
            // Same per-bind reset as on the own side: the base text size and WRAP_CONTENT layout
            // params with weight 1, undoing showLocation's changes.
            holder.friendBubble.message.setTextSize(15f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            holder.friendBubble.message.setLayoutParams(layoutParams);
            // The name and avatar follow isShowAvatar. The avatar uses INVISIBLE rather than GONE,
            // so consecutive bubbles from one sender keep the same left indent.
            holder.friendBubble.userName.setVisibility(message.isShowAvatar() ? View.VISIBLE : View.GONE);
            // The name is set only when a sender exists; otherwise the label keeps the text of the
            // previous message this row showed.
            if (message.getSender() != null) {
                holder.friendBubble.userName.setText(message.getSender().getName());
            }
            holder.friendBubble.userAvatar.setVisibility(message.isShowAvatar() ? View.VISIBLE : View.INVISIBLE);
            if (message.getSmsout() == Message.Sms.NONE) {
                holder.friendBubble.userBubble.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_friend_hide : R.drawable.bg_bubble_friend);
            } else {
                holder.friendBubble.userBubble.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_friend_hide_type_sms : R.drawable.bg_bubble_friend_type_sms);
            }
            holder.friendBubble.message.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.friendBubble.message.setMaxLines(Integer.MAX_VALUE);
            holder.friendBubble.timestamp.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);
            holder.friendBubble.timestamp.setText(Utils.timeInChat(message.getTime()));
            // member is final so the avatar click listener can open ContactDetailActivity with
            // that sender's id.
            member = message.getSender();
            // showAvatarFriend reads member's fields directly, so this path expects getSender to
            // be non-null.
            showAvatarFriend(holder.friendBubble.userAvatar, member);
            holder.friendBubble.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewManager.getInstance().showPage(ContactDetailActivity.class, member.getId());
                }
            });
            // Hide every optional content view, then let the type switch re-enable what this
            // message needs.
            holder.friendBubble.photo.setVisibility(View.GONE);
            holder.friendBubble.voice.setVisibility(View.GONE);
            holder.friendBubble.message.setVisibility(View.GONE);
            holder.friendBubble.photoStatus.setVisibility(View.GONE);
            holder.friendBubble.contactAvatar.setVisibility(View.GONE);
            // The typing spacer depends only on the showTyping argument, not on the message
            // itself.
            holder.friendBubble.spaceForTyping.setVisibility(showTyping ? View.VISIBLE : View.GONE);
            // The photo listener is removed here because the friend photo view also serves
            // locations and stickers, and taps are handled by the frame listener below.
            holder.friendBubble.photo.setOnClickListener(null);
            holder.friendBubble.photo.setClickable(false);
            holder.friendBubble.tempPhone.setVisibility(View.GONE);
            holder.friendBubble.fileFrame.setVisibility(View.GONE);
            holder.friendBubble.quoteFrame.setVisibility(View.GONE);
            // The base text color is restored because a missed CALL message on this view sets red
            // text.
            holder.friendBubble.message.setTextColor(context.getResources().getColor(R.color.text_base_color));
            holder.friendBubble.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(context, message);
                }
            });

            holder.friendBubble.frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longTap(activity, message);
                    return true;
                }
            });
            // Deleted friend messages show the notice on the delete-style bubble and skip the type
            // switch. They keep the base text color set above.
            if (message.getState() == Message.State.DELETED) {
                holder.friendBubble.message.setVisibility(View.VISIBLE);
                holder.friendBubble.messageStatus.setVisibility(View.VISIBLE);
                holder.friendBubble.message.setText(R.string.message_deleted);
                holder.friendBubble.messageStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_status_deleted, 0, 0, 0);
                holder.friendBubble.userBubble.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_friend_hide_delete: R.drawable.bg_bubble_friend_delete);
            } else {
                if (message.getState() == Message.State.EDITED) {
                    holder.friendBubble.messageStatus.setVisibility(View.VISIBLE);
                    holder.friendBubble.messageStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_status_edited, 0, 0, 0);
                } else {
                    // Non-edited friend messages only lose the status drawable; the status view's
                    // visibility is not changed here.
                    holder.friendBubble.messageStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                switch (message.getType()) {
                case TEXT:
                    showText(holder.friendBubble.message, message);
                    break;
                case PHOTO:
                    showPhoto(holder.friendBubble.photo, message);
                    break;
                case VOICE:
                    showVoice(holder.friendBubble.voice, message);
                    break;
                case QUOTE:
                    showQuote(holder.friendBubble.quoteFrame, holder.friendBubble.quoteOldMessage, holder.friendBubble.quoteNewMessage, holder.friendBubble.quoteInfo, message);
                    break;
                case VIDEO:
                    // Friend VIDEO rows keep the bubble frame but show no content, since every
                    // content view was hidden above.
                    break;
                case LOCATION:
                    showLocation(holder.friendBubble.photo, holder.friendBubble.message, message);
                    break;
                case STICKER:
                    showSticker(context, holder.friendBubble.photo, holder.friendBubble.userBubble, message);
                    break;
                case CONTACT:
                    showCardContact(holder.friendBubble.contactAvatar, holder.friendBubble.message, message);
                    break;
                case FILE:
                    holder.friendBubble.fileFrame.setVisibility(View.VISIBLE);
                    // Same file handling as the own side, except the icons are the "_black"
                    // variants, which suit the friend bubble's background.
                    FileMessage fileMessage = (FileMessage) message.getData();
                    if (fileMessage != null && fileMessage.getType() != null) {
                        holder.friendBubble.fileName.setText(fileMessage.getName() + " ");
                        holder.friendBubble.fileSize.setText(FileUtilis.fileSize(fileMessage.getSize(), false));
                        switch (fileMessage.getType()) {
                        case ZIP:
                            holder.friendBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_file_black);
                            break;
                        case PDF:
                            holder.friendBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_pdf_black);
                            break;
                        case WORD:
                            holder.friendBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_word_black);
                            break;
                        case EXCEL:
                            holder.friendBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_excel_black);
                            break;
                        case IMAGE:
                            holder.friendBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_image_black);
                            break;
                        case DEFAULT:
                            holder.friendBubble.fileIcon.setBackgroundResource(R.drawable.ic_message_file_black);
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                case CALL:
                    showCallFriend(context, holder.friendBubble.frame, holder.friendBubble.userBubble, holder.friendBubble.message, message);
                    break;
                case CREATE_CHAT:
                    showDefaults(holder.friendBubble.frame, context, holder.mMessageSystem, message);
                    break;
                case ADD_MEMBER:
                    AppLog.tagApp().detailError("ADDMEMBER ===============");
                    showDefaults(holder.friendBubble.frame, context, holder.mMessageSystem, message);
                    break;
                case REMOVE_MEMBER:
                    showDefaults(holder.friendBubble.frame, context, holder.mMessageSystem, message);
                    break;
                case LEAVE_GROUP:
                    showDefaults(holder.friendBubble.frame, context, holder.mMessageSystem, message);
                    break;
                case CREATE_GROUP:
                    showDefaults(holder.friendBubble.frame, context, holder.mMessageSystem, message);
                    break;
                case EDIT_MSG:
                    // The friend side shows EDIT_MSG and DELETE_MSG entries as the out-of-date
                    // notice instead of hiding them.
                    holder.friendBubble.message.setVisibility(View.VISIBLE);
                    holder.friendBubble.message.setText(R.string.error_client_out_of_date);
                    break;
                case DELETE_MSG:
                    holder.friendBubble.message.setVisibility(View.VISIBLE);
                    holder.friendBubble.message.setText(R.string.error_client_out_of_date);
                    break;
                case CHANGE_NAME_GROUP:
                    showDefaults(holder.friendBubble.frame, context, holder.mMessageSystem, message);

                    break;
                case CHANGE_AVATAR_GROUP:
                    showDefaults(holder.friendBubble.frame, context, holder.mMessageSystem, message);
                    break;
                default:
                    holder.friendBubble.message.setVisibility(View.VISIBLE);
                    holder.friendBubble.message.setText(R.string.error_client_out_of_date);
                }
            }
        }
    }

    /**
     * Treats width and height as dp and converts them to pixels with the display density,
     * truncating. For example, 235 dp at density 2.75 gives 646.25, stored as 646. The view's
     * existing LayoutParams object is changed in place, so the view must already have layout
     * params.
     */
    private static void setWidthHeight(ImageView view, int width, int height) {
        view.getLayoutParams().width = (int) (width * AppResManager.getInstance().getMetrics().density);
        view.getLayoutParams().height = (int) (height * AppResManager.getInstance().getMetrics().density);
    }

    /**
     * Binds a date header row and caches its TextView in a StickyHeaderViewHolder tag. The label
     * is the day of the message time formatted by Utils.timeInDay.
     */
    public static void bindStickyHeaderView(View frame, Message message) {
        StickyHeaderViewHolder stickyHolder = (StickyHeaderViewHolder) frame.getTag();
        if (stickyHolder == null) {
            stickyHolder = new StickyHeaderViewHolder();
            frame.setTag(stickyHolder);
            stickyHolder.time = (TextView) frame.findViewById(R.id.date_time);
        }
        stickyHolder.time.setText(Utils.timeInDay(message.getTime()));
    }

    /**
     * Chooses the own bubble's state icon. SMS-out messages use their SMS state. Others use the
     * chat status: error and sending always get an icon, while seen, sent and delivered get one
     * only when isLastConnection is true and otherwise an empty URI.
     */
    private static void handleStatus(final ViewHolder holder, Message message, boolean isLastConnection) {
        // SMS states map to icons: PENDING to sending, SENT to delivered, SMS_ERROR to error. Any
        // other non-NONE value leaves the icon from the previous bind.
        if (message.getSmsout() != Message.Sms.NONE) {
            if (message.getSmsout() == Message.Sms.PENDING)
                holder.meBubble.messageState.setImageResource(R.drawable.ic_chat_status_sending);
            else if (message.getSmsout() == Message.Sms.SENT)
                holder.meBubble.messageState.setImageResource(R.drawable.ic_chat_status_delivered);
            else if (message.getSmsout() == Message.Sms.SMS_ERROR)
                holder.meBubble.messageState.setImageResource(R.drawable.ic_chat_status_error);
        } else {
            if (message.getStatus() == Message.Status.MSG_SEND_ERROR)
                holder.meBubble.messageState.setImageResource(R.drawable.ic_chat_status_error);
            else if (message.getStatus() == Message.Status.MSG_SENDING)
                holder.meBubble.messageState.setImageResource(R.drawable.ic_chat_status_sending);
            else if (message.getStatus() == Message.Status.MSG_SEEN) {
                // For a seen message the icon becomes a small avatar. The order is: the chat's
                // avatar URI, then an avatar generated from the chat name, then the first member's
                // avatar, then one generated from that member's name.
                if (isLastConnection) {
                    if (ChatManager.getInstance().active()) {
                        Chat chat = ChatManager.getInstance().getChat();
                        if (!TextUtils.isEmpty(chat.getAvatar())) {
                            holder.meBubble.messageState.setImageURI(chat.getAvatar());
                        } else {
                            if (!TextUtils.isEmpty(chat.getName())) {
                                holder.meBubble.messageState.setImageDrawable(DrawableUtils.generalAvatarWithName(chat.getName()));
                            } else {
                                // With an empty member list none of the branches sets an image, so
                                // the recycled view keeps its previous one.
                                if (chat.getMembers().size() > 0) {
                                    if (!TextUtils.isEmpty(chat.getMembers().get(0).getAvatar())) {
                                        holder.meBubble.messageState.setImageURI(chat.getMembers().get(0).getAvatar());
                                    } else {
                                        holder.meBubble.messageState.setImageDrawable(DrawableUtils.generalAvatarWithName(chat.getMembers().get(0).getName()));
                                    }
                                }
                            }

                        }
                    } else {
                        // Fresco's local-resource scheme with the drawable id as the path, so a
                        // resource id can be passed through setImageURI. It is used when no chat
                        // is active.
                        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(
                                String.valueOf(R.drawable.ic_avatar_default)).build();
                        holder.meBubble.messageState.setImageURI(uri);
                    }
                } else {
                    holder.meBubble.messageState.setImageURI("");
                }
            } else if (message.getStatus() == Message.Status.MSG_SENT) {
                if (isLastConnection) {
                    holder.meBubble.messageState.setImageResource(R.drawable.ic_chat_status_sent);
                } else {
                    holder.meBubble.messageState.setImageURI("");
                }
            } else if (message.getStatus() == Message.Status.MSG_DELIVERED) {
                if (isLastConnection) {
                    holder.meBubble.messageState.setImageResource(R.drawable.ic_chat_status_delivered);
                } else {
                    holder.meBubble.messageState.setImageURI("");
                }
            }
        }
    }

    /**
     * Makes the text view visible even when the payload is null. In that case the text is not set
     * and stays as it was on the recycled view.
     */
    private static void showText(EmoticonTextView view, Message message) {
        TextMessage text = (TextMessage) message.getData();
        view.setVisibility(View.VISIBLE);
        if (text != null)
            view.setText(text.getText());
    }

    /**
     * Shows the quote frame always. It fills the texts only when both the old and the new text
     * messages exist, and otherwise leaves the previous texts. The info line reads sender, ", ",
     * the weekday of the old message, " - ", then its date.
     */
    private static void showQuote(View quoteFrame, TextView quoteOldMessage, TextView quoteNewMessage, TextView quoteInfor, Message message) {
        QuoteMessage quoteMessage = (QuoteMessage) message.getData();
        quoteFrame.setVisibility(View.VISIBLE);
        if (quoteMessage != null && quoteMessage.getOldTMsg() != null && quoteMessage.getNewTMsg() != null) {
            quoteOldMessage.setText(quoteMessage.getOldTMsg().getText());
            quoteNewMessage.setText(quoteMessage.getNewTMsg().getText());
            quoteInfor.setText((quoteMessage.getSenderOldMessage().toString()) + ", " + Utils.convertDayOfWeek(ViewManager.getInstance().getContext(), quoteMessage.getTimeOldMessage()) + " - " + Utils.convertTimestampToDateQuote(quoteMessage.getTimeOldMessage()));
        }
    }

    /**
     * Stickers are drawn without a bubble: the backgrounds of both the image and the bubble are
     * cleared. The image is sized 100x100 dp and loaded from the session's image base URL plus "/"
     * plus the sticker path. bindView restores the bubble background on the next bind.
     */
    private static void showSticker(Context context, WalaImageView avatarView, LinearLayout bubble, Message message) {
        StickerMessage sticker = (StickerMessage) message.getData();
        if (sticker != null) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setBackgroundDrawable(null);
            bubble.setBackgroundDrawable(null);
            setWidthHeight(avatarView, 100, 100);
            // With a null sticker URL the view is sized and shown but no new image is requested.
            if (sticker.getUrl() != null)
                avatarView.setImageURI(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + sticker.getUrl());
        } else {
            AppLog.tagApp().detailError("Null Sticker");
        }
    }

    /**
     * Reuses the photo view for the static map at 235x130 dp. A non-empty title goes in the text
     * view at 13 sp with a fixed width of 580 pixels, since LinearLayout.LayoutParams takes
     * pixels. bindView resets both on the next bind.
     */
    private static void showLocation(WalaImageView avatarView, EmoticonTextView descView, Message message) {
        LocationMessage location = (LocationMessage) message.getData();
        if (location == null) {
            AppLog.tagApp().detailError("location message null");
        } else {
            setWidthHeight(avatarView, 235, 130);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImageURI(location.getStaticMapUrl());
            if (StringUtils.isEmpty(location.getTitle())) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(location.getTitle());
                descView.setTextSize(13);

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(580, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                descView.setLayoutParams(layoutParam);
            }
        }
    }

    /**
     * Sizes the photo by its aspect ratio with the long side fixed at 230 dp (40 + 190). Zero
     * width or height gives a 230x230 square. Only the landscape branch raises the short side, to
     * at least 45 dp.
     */
    private static void showPhoto(WalaImageView imageView, Message message) {
        PhotoMessage photo = (PhotoMessage) message.getData();
        if (photo == null) {
            AppLog.tagApp().detailError("photo message null");
        } else {
            int minWidth = 40;
            int minHeight = 45;
            imageView.setVisibility(View.VISIBLE);
            if (photo.getWidth() == 0 || photo.getHeight() == 0) {
                setWidthHeight(imageView, minWidth + 190, minWidth + 190);
            } else {
                if (photo.getWidth() > photo.getHeight()) {
                    int widthOke = minWidth + 190;
                    // The product is divided as integers before Math.round sees it. For 800x600:
                    // 600*230 = 138000, and 138000/800 = 172.5 truncates to 172, giving 230x172
                    // dp. For 2000x100: 23000/2000 = 11, which is raised to 45.
                    int heightOke = Math.round((photo.getHeight() * widthOke) / photo.getWidth());
                    if (heightOke < (minHeight)) {
                        heightOke = minHeight;
                        setWidthHeight(imageView, widthOke, heightOke);
                    } else {
                        setWidthHeight(imageView, widthOke, heightOke);
                    }
                } else if (photo.getWidth() <= photo.getHeight()) {
                    int heightOke = minWidth + 190;
                    // Portrait or square case. For 600x800: 600*230/800 = 172, giving 172x230 dp.
                    // A very tall image gets no minimum width.
                    int widthOke = Math.round((photo.getWidth() * heightOke) / photo.getHeight());
                    setWidthHeight(imageView, widthOke, heightOke);
                }
            }
            // A photo still on the device is decoded from its file path, resized to its stored
            // width and height. setOldController lets Fresco reuse the controller of a recycled
            // view. Remote photos load only the thumbnail URL.
            if (photo.isLocal()) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
                        new Uri.Builder().scheme(UriUtil.LOCAL_FILE_SCHEME).path(photo.getLocalPath()).build())
                        .setResizeOptions(new ResizeOptions(photo.getWidth(), photo.getHeight())).build();

                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                DraweeController controller = builder
                        .setOldController(imageView.getController())
                        .setImageRequest(request)
                        .build();
                imageView.setController(controller);
            } else {
                imageView.setImageURI(photo.getThumbnail());
            }
        }
    }

    /**
     * Local voice clips play from their file path with their duration, and remote ones from their
     * URL. A null payload is only logged, leaving the player hidden.
     */
    private static void showVoice(VoicePlayerView audio, Message message) {
        VoiceMessage voiceMessage = (VoiceMessage) message.getData();
        if (voiceMessage == null) {
            AppLog.tagApp().detailError("VoiceMessage null");
        } else {
            audio.setVisibility(View.VISIBLE);
            if (voiceMessage.isLocal()) {
                audio.setDataSourceFromSdcard(voiceMessage.getLocalPath(), voiceMessage.getDuration(), voiceMessage.isLocal());
            } else {
                audio.setDataSource(voiceMessage.getUrl(), voiceMessage.getDuration());
            }
        }
    }


    /**
     * Only the first contact of the list is shown, in at most 2 lines with an ellipsis. Without an
     * avatar, the name is used for both the generated image and the label, else the phone number.
     * With neither, the avatar and text stay unchanged.
     */
    private static void showCardContact(WalaImageView avatarCard, TextView textView, Message message) {
        ContactMessage cardPhoto = (ContactMessage) message.getData();
        if (cardPhoto != null && cardPhoto.getContactList().size() > 0) {
            BusinessContact contact = cardPhoto.getContactList().get(0);
            avatarCard.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setMaxLines(2);
            textView.setTextSize(15);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (TextUtils.isEmpty(contact.getAvatar())) {
                if (!TextUtils.isEmpty(contact.getName())) {
                    avatarCard.setImageDrawable(DrawableUtils.generalAvatarWithName(contact.getName()));
                    textView.setText(contact.getName());
                } else if (!TextUtils.isEmpty(contact.getTel())) {
                    avatarCard.setImageDrawable(DrawableUtils.generalAvatarWithPhone(contact.getTel()));
                    textView.setText(contact.getTel());
                }
            } else {
                // A contact with an avatar loads "<base>/<avatar>_thumb.png" from the session's
                // image base URL and shows the name, even if the name is empty.
                avatarCard.setImageURI(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + contact.getAvatar() + "_thumb.png");
                textView.setText(contact.getName());
            }
        } else {
            AppLog.tagApp().detailError("card message null");
        }
    }

    /**
     * Hides the given bubble frame and shows the shared system line with the message's preview
     * text. This is used for chat and group event messages on both sides.
     */
    private static void showDefaults(View frame, Context context, TextView txtSystem, Message message) {
        frame.setVisibility(View.GONE);
        txtSystem.setVisibility(View.VISIBLE);
        txtSystem.setText(message.getMessagePreview(context));
    }

    /**
     * Own call rows. A call counts as missed when its duration is 0 and the caller is not the
     * logged-in profile id, which gives a delete-style bubble, a missed icon and red text. A2P and
     * P2A calls use the SMS-style bubble. Anything else shows the outgoing label followed by the
     * formatted duration.
     */
    private static void showCallMe(final Context context, final View frame, LinearLayout linearLayout, EmoticonTextView textView, final Message message) {
        CallMessage callMessage = (CallMessage) message.getData();
        if (callMessage == null) {
            AppLog.tagApp().detailError("message null");
            frame.setVisibility(View.GONE);
        } else {

            textView.setVisibility(View.VISIBLE);
            String textDuration = Utils.convertTimeDuration(callMessage.getDuration());
            // owID stays null without a session profile. Then equals never matches, so every
            // zero-length call is shown as missed.
            String owID = null;
            if (SessionManager.getInstance() != null && SessionManager.getInstance().getProfile() != null)
                owID = SessionManager.getInstance().getProfile().getId();
            if ((callMessage.getDuration() == 0) && !(callMessage.getCaller().equals(owID))) {
                linearLayout.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_me_hide_delete: R.drawable.bg_bubble_me_delete);
            } else if (callMessage.getType() == CallMessage.Type.A2P || callMessage.getType() == CallMessage.Type.P2A) {
                linearLayout.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_me_hide_type_sms : R.drawable.bg_bubble_me_type_sms);
            } else {
                linearLayout.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_me_hide : R.drawable.bg_bubble_me);
            }
            // The icon-to-text gap is 3 dp converted by density: at density 3.0 this gives 9
            // pixels.
            textView.setCompoundDrawablePadding((int) (AppResManager.getInstance().getMetrics().density * 3));
            if ((callMessage.getDuration() == 0) && !(callMessage.getCaller().equals(owID))) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_call_miss, 0, 0, 0);
                textView.setText(context.getString(R.string.voip_call_missed));
                textView.setTextColor(context.getResources().getColor(R.color.clock_red));
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_out_white, 0, 0, 0);

                // Text color is not set here; it stays the white that bindView applied before the
                // type switch.
                textView.setText(context.getString(R.string.voip_call_out) + " " + textDuration);
            }
        }

    }

    /**
     * Friend call rows count any zero-length call as missed, whoever placed it. Other calls show
     * the incoming icon with the label and duration, and A2P and P2A calls again use the SMS-style
     * bubble.
     */
    private static void showCallFriend(final Context context, final View frame, LinearLayout linearLayout, EmoticonTextView textView, final Message message) {
        CallMessage callMessage = (CallMessage) message.getData();
        if (callMessage == null) {
            AppLog.tagApp().detailError("photo message null");
            frame.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            String textDuration = Utils.convertTimeDuration(callMessage.getDuration());
            if (callMessage.getDuration() == 0) {
                linearLayout.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_friend_hide_delete : R.drawable.bg_bubble_friend_delete);
            } else if (callMessage.getType() == CallMessage.Type.A2P || callMessage.getType() == CallMessage.Type.P2A) {
                linearLayout.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_friend_hide_type_sms : R.drawable.bg_bubble_friend_type_sms);
            } else {
                linearLayout.setBackgroundResource(!message.isShowAvatar() ? R.drawable.bg_bubble_friend_hide : R.drawable.bg_bubble_friend);
            }
            textView.setCompoundDrawablePadding((int) (AppResManager.getInstance().getMetrics().density * 3));
            if (callMessage.getDuration() == 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_call_miss, 0, 0, 0);
                textView.setText(context.getString(R.string.voip_call_missed));
                textView.setTextColor(context.getResources().getColor(R.color.clock_red));
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_msg_call_in, 0, 0, 0);
                textView.setText(context.getString(R.string.voip_call_in) + " " + textDuration);
            }
        }
    }


    /**
     * Avatar order: the member's avatar URI first. Otherwise the local contact with the same phone
     * number is used (its avatar, then a name-based image). Without a contact, a name-based image,
     * then a phone-based one, then the default resource. A contact with neither avatar nor name
     * leaves the view unchanged.
     */
    private static void showAvatarFriend(WalaImageView avatarView, Member member) {
        if (TextUtils.isEmpty(member.getAvatar())) {
            Contact contact = SqlDatabaseManager.getInstance().getContactWithTel(member.getTel());
            if (contact != null) {
                if (!TextUtils.isEmpty(contact.getAvatar())) {
                    avatarView.setImageURI(contact.getAvatar());
                } else if (!TextUtils.isEmpty(contact.getName())) {
                    avatarView.setImageDrawable(DrawableUtils.generalAvatarWithName(contact.getName()));
                }
            } else {
                if (!TextUtils.isEmpty(member.getName())) {
                    avatarView.setImageDrawable(DrawableUtils.generalAvatarWithName(member.getName()));
                } else if (!TextUtils.isEmpty(member.getTel())) {
                    avatarView.setImageDrawable(DrawableUtils.generalAvatarWithPhone(member.getTel()));
                } else
                    avatarView.setImageURI(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).
                            path(String.valueOf(R.drawable.ic_avatar_default)).build());
            }
        } else {
            avatarView.setImageURI(member.getAvatar());
        }
    }

    /**
     * Opens the message action sheet for the current chat. Chats with the SYSTEM role never get
     * it, and the chat must also be active, visible, enabled and unblocked. The activity is cast
     * to ChatActivity, so it must be one.
     */
    private static void longTap(final BaseActivity activity, final Message message) {
        if (ChatManager.getInstance().getChat().getRole() == Chat.Role.SYSTEM) {
            return;
        }
        if (ChatManager.getInstance().active()
                && !ChatManager.getInstance().getChat().isHideChat() && !ChatManager.getInstance().getChat().isDisable() && !ChatManager.getInstance().getChat().isBlocked()) {
            final ChatActivity fragment = (ChatActivity) activity;
            // The input panel and keyboard are closed before the null and deleted checks, so a
            // long press on a deleted message still closes them but opens no sheet.
            fragment.hidePanel();
            fragment.hideKeyboard();
            if (message == null || message.getState() == Message.State.DELETED) return;
            final BottomSheetDialog dialogFragment = new BottomSheetDialog();
            dialogFragment.setMessage(message);
            dialogFragment.setChat(ChatManager.getInstance().getChat());
            // The sheet receives both the message and ChatManager's current chat, and is shown
            // through the activity's support fragment manager.
            dialogFragment.show(activity.getSupportFragmentManager(), "buttom_dialog");
        }
    }

    /**
     * Tap handler that opens location, photo, contact and file messages through ChatManager, under
     * the same active-chat guard as longTap but without the SYSTEM role check. Deleted messages
     * and the other types do nothing.
     */
    private static void click(final Context context, final Message message) {
        if (ChatManager.getInstance().active()
                && !ChatManager.getInstance().getChat().isHideChat()
                && !ChatManager.getInstance().getChat().isDisable() &&
                !ChatManager.getInstance().getChat().isBlocked()) {
            if (message == null || message.getState() == Message.State.DELETED) {
                return;
            }
            switch (message.getType()) {
            case TEXT:
                break;
            case LOCATION:
                ChatManager.getInstance().viewLocationMessage(message);
                break;
            case PHOTO:
                ChatManager.getInstance().viewPhotoMessage(context, message);
                break;
            case VOICE:
                break;
            case VIDEO:
                break;
            case CALL:
                break;
            case CONTACT:
                ChatManager.getInstance().viewContactMessage(message);
                break;
            case STICKER:
                break;
            case FILE:
                // Opening the file can throw IOException. Here it is only printed, so a failed
                // open leaves the row as it is with no message to the user.
                try {
                    ChatManager.getInstance().viewFileBrowserMesssage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case QUOTE:
                break;
            default:
                break;
            }
        }
    }
}
