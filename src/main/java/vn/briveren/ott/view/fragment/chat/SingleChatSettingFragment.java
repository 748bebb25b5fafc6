/*
 * Shows the per-chat settings for a one-to-one chat held by the ChatManager singleton: avatar,
 * name and rows for mute, privacy, SMS-out, temp phone, speaker, wallpaper, report and block, in
 * the header of a member list. Each change that needs an operation follows the same path. The
 * handler builds an operation kept in a field, shows a cancellable progress dialog whose cancel
 * stops it, then calls fire(). Results come back as bus events to the subscriber fields on the
 * main thread; these are registered in onStart and unregistered in onDestroy. Several switches
 * flip on tap and flip back when a dialog is cancelled or input is rejected, while the mute switch
 * flips only when its event arrives.
 */
package vn.briveren.ott.view.fragment.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.operation.chat.MuteChatOperation;
import vn.briveren.ott.operation.chat.PrivateChatOperation;
import vn.briveren.ott.operation.chat.RemoveTempPhoneChatOperation;
import vn.briveren.ott.operation.chat.SettingPassChatOperation;
import vn.briveren.ott.operation.chat.SettingTempPhoneChatOperation;
import vn.briveren.ott.operation.chat.UpdateSMSModeOperation;
import vn.briveren.ott.operation.contact.BlockContactOperation;
import vn.briveren.ott.operation.social.ReportUserOperation;
import vn.briveren.ott.pubsub.event.BlockContactEvent;
import vn.briveren.ott.pubsub.event.PrivateChatEvent;
import vn.briveren.ott.pubsub.event.RemoveTempPhoneChatEvent;
import vn.briveren.ott.pubsub.event.ReportUserEvent;
import vn.briveren.ott.pubsub.event.SettingTempPhoneChatEvent;
import vn.briveren.ott.pubsub.event.UnBlockContactEvent;
import vn.briveren.ott.pubsub.event.UpdateMuteStateEvent;
import vn.briveren.ott.pubsub.event.UpdateSmsModeEvent;
import vn.briveren.ott.pubsub.subscriber.BlockOrUnBlockContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.PrivateChatSubscriber;
import vn.briveren.ott.pubsub.subscriber.ReportUserSubcriber;
import vn.briveren.ott.pubsub.subscriber.UpdateMuteStateSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateSmsModeSubcriber;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.AskPasswordDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.OnEditDialogAction;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.activity.AddMemberActivity;
import vn.briveren.ott.view.activity.chat.ChatWallpaperActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;
import vn.briveren.ott.view.activity.setting.ReportUserActivity;
import vn.briveren.ott.view.activity.setting.SettingPrivateChatActivity;
import vn.briveren.ott.view.adapter.ChatLeaseAdapter;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * One onClick switch handles most header rows by view ID, and the fragment is also the list's item
 * listener.
 */
public class SingleChatSettingFragment extends BaseChatActionFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the header with every setting row, the member rows supplied by FriendAdapter, and the
     * footer with the add-member row.
     */
    private ListView mListView;

    private RelativeLayout mUserInfomation;

    private RelativeLayout mMuteChat;
    private Switch mMuteChatCheck;

    private RelativeLayout mConversationNotice;
    private Switch mConversationNoticeCheck;

    private RelativeLayout mConversationPrivacy;
    private Switch mConversationPrivacyCheck;

    private RelativeLayout mWallpaper;
    private WalaImageView mWallpaperPreview;

    private RelativeLayout mSpeakerOn;
    private Switch mSpeakerOnCheck;

    private RelativeLayout mSmsOut;

    private Switch mSmsOutCheck;
    private TextView tvSmsOut;

    private RelativeLayout mTempPhone;
    private Switch mTempPhoneCheck;
    private TextView mTemphoneNumber;

    private RelativeLayout mReportUser;
    private RelativeLayout mBlockUser;
    private RelativeLayout mAddToPb;

    private RelativeLayout mAddMember;

    private WalaImageView mAvatar;
    private ImageView mEditName;
    private TextView mName;

    private FriendAdapter mFriendAdapter;
    private ArrayList<Member> mFriends;
    private TextView mGroupMemberTitle;

    /**
     * Operations are kept in fields, not locals, so the progress dialog's cancel listener, which
     * is created before fire(), can reach the one in flight and stop it. Each new tap replaces the
     * previous reference.
     */
    private RemoveTempPhoneChatOperation removeTempPhoneChatOperation;
    private SettingTempPhoneChatOperation settingTempPhoneChatOperation;
    private BlockContactOperation blockContactOperation;
    private PrivateChatOperation privateChatOperation;
    private ReportUserOperation reportUserOperation;
    private UpdateSMSModeOperation updateSMSModeOperation;
    private SettingPassChatOperation settingPassChatOperation;

    public SingleChatSettingFragment() {
    }

    /**
     * Takes no arguments; every value shown comes from the ChatManager singleton when the views
     * are built.
     */
    public static SingleChatSettingFragment newInstance() {
        return new SingleChatSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_chat_setting, container, false);

        mListView = rootView.findViewById(R.id.app_chat_setting_member_list);

        // Header and footer are inflated with the ListView as parent and attachToRoot false, so
        // they get list layout params without being attached; addHeaderView and addFooterView
        // attach them.
        View header = inflater.inflate(R.layout.app_chat_setting_single_header, mListView, false);

        mUserInfomation = header.findViewById(R.id.app_chat_setting_infomation);
        mConversationPrivacy = header.findViewById(R.id.app_chat_setting_conversation_privacy);
        mConversationPrivacyCheck = header.findViewById(R.id.app_chat_setting_conversation_privacy_check);
        mWallpaper = header.findViewById(R.id.app_chat_setting_wallpaper);
        mWallpaperPreview = header.findViewById(R.id.app_chat_setting_wallpaper_preview);
        mSpeakerOn = header.findViewById(R.id.app_chat_setting_speaker_on);
        mSpeakerOnCheck = header.findViewById(R.id.app_chat_setting_speaker_on_check);

        mConversationNotice = header.findViewById(R.id.app_chat_setting_friend_notice);
        mConversationNoticeCheck = header.findViewById(R.id.app_chat_setting_friend_notice_check);
        mSmsOut = header.findViewById(R.id.app_chat_setting_friend_sms_out);

        mSmsOutCheck = header.findViewById(R.id.app_chat_setting_friend_sms_out_check);

        mTempPhone = header.findViewById(R.id.app_chat_setting_friend_temp_phone);
        mTempPhoneCheck = header.findViewById(R.id.app_chat_setting_friend_temp_phone_check);
        mTemphoneNumber = header.findViewById(R.id.app_chat_setting_friend_temp_phone_number);
        mReportUser = header.findViewById(R.id.app_chat_setting_report_user);
        mAddToPb = header.findViewById(R.id.app_chat_setting_add_to_pb);
        mBlockUser = header.findViewById(R.id.app_chat_setting_block_user);
        mEditName = header.findViewById(R.id.app_chat_setting_edit_name);
        mAvatar = header.findViewById(R.id.app_chat_setting_avatar);
        mName = header.findViewById(R.id.app_chat_setting_name);
        tvSmsOut = header.findViewById(R.id.app_chat_setting_friend_sms_out_title);

        // Direct taps on the temp-phone switch are turned off here; showTempPhone sets this again
        // and later attaches its own listener to the switch.
        mTempPhoneCheck.setClickable(false);

        mMuteChat = header.findViewById(R.id.rl_app_chat_setting_single_notification);
        mMuteChatCheck = header.findViewById(R.id.sw_app_chat_setting_single_notification);

        View footer = inflater.inflate(R.layout.app_chat_setting_footer, mListView, false);
        mAddMember = footer.findViewById(R.id.app_chat_setting_footer_add_member);

        // Header and footer are added before setAdapter because older Android versions reject
        // addHeaderView once an adapter is set.
        mFriendAdapter = new FriendAdapter(getActivity());
        mListView.addHeaderView(header);
        mListView.addFooterView(footer);
        mListView.setAdapter(mFriendAdapter);

        // For an active chat whose first member's isViettalk_user() is false, the SMS-out title
        // takes the border colour and the switch alpha 0.6. Otherwise it gets black text and full
        // opacity. Example: members [m] with m.isViettalk_user() false gives the dimmed style.
        Chat chat = ChatManager.getInstance().getChat();
        if (chat != null) {
            try {
                if (chat.getMembers().get(0) != null) {
                    if (ChatManager.getInstance().active() && !chat.getMembers().get(0).isViettalk_user()) {
                        tvSmsOut.setTextColor(ContextCompat.getColor(getContext(), R.color.rounded_border_color));
                        mSmsOutCheck.setAlpha(0.6f);
                    } else {
                        tvSmsOut.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        mSmsOutCheck.setAlpha(1f);
                    }
                }
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            } catch (IndexOutOfBoundsException exception) {
                exception.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void
    onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All chat-specific binding is skipped when no chat is active; the speaker switch and the
        // row listeners below are still set up.
        if (ChatManager.getInstance().active()) {
            Chat chat = ChatManager.getInstance().getChat();
            // Avatar fallback order is the avatar URI, then a drawable generated from the chat
            // name, then one from the contact phone, then one from the app name. Example: empty
            // avatar, empty name and a phone set gives generalAvatarWithPhone(phone).
            if (TextUtils.isEmpty(chat.getAvatar())) {
                if (!TextUtils.isEmpty(chat.getName())) {
                    mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(chat.getName()));
                } else if (!TextUtils.isEmpty(chat.getContactTel())) {
                    mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(chat.getContactTel()));
                } else {
                    mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(getString(R.string.app_name)));
                }
            } else {
                mAvatar.setImageURI(chat.getAvatar());
            }

            // The title falls back to the contact phone when the chat has no name.
            if (!TextUtils.isEmpty(chat.getName())) {
                mName.setText(chat.getName());
            } else {
                mName.setText(chat.getContactTel());
            }
            mConversationPrivacyCheck.setChecked(chat.isPrivateChat());
            mMuteChatCheck.setChecked(chat.isMuteChat());

            // A stored contact of type PCONTACT disables both the SMS-out row and its switch. With
            // no stored contact for this chat ID, the enabled state is left as it was.
            Contact contact = SqlDatabaseManager.getInstance().getContactWithChatID(chat.getId());
            if (contact != null) {
                mSmsOut.setEnabled(contact.getType() != Contact.Type.PCONTACT);
                mSmsOutCheck.setEnabled(contact.getType() != Contact.Type.PCONTACT);
            }
            // When the first member's isViettalk_user() is true, the switch mirrors the chat's
            // auto mode. For any other member, or an empty member list, it is forced on.
            if (chat.getMembers().size() > 0 && ChatManager.getInstance().getChat().getMembers().get(0).isViettalk_user()) {
                mSmsOutCheck.setChecked(chat.isAutoMode());
            } else {
                mSmsOutCheck.setChecked(true);
            }
        }
        // The speaker preference defaults to true. True routes the hardware volume keys to
        // STREAM_MUSIC and false to STREAM_VOICE_CALL, and the switch shows the same value.
        boolean speakerMode = AppPrefManager.getInstance().getBoolean("speaker_mode_on", true);
        if (speakerMode) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } else {
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
        mSpeakerOnCheck.setChecked(speakerMode);

        // These rows share this fragment's onClick, which dispatches on the clicked view's ID.
        mMuteChat.setOnClickListener(this);
        mConversationNotice.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mConversationPrivacy.setOnClickListener(this);
        mSmsOut.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mWallpaper.setOnClickListener(this);
        mSpeakerOn.setOnClickListener(this);
        mReportUser.setOnClickListener(this);
        mBlockUser.setOnClickListener(this);
        mAddToPb.setOnClickListener(this);
        // When the chat is active, showTempPhone at the end of this method replaces this listener
        // with its own.
        mTempPhone.setOnClickListener(this);
        // The add-member footer is visible only when the first member's isViettalk_user() is true.
        // A click opens AddMemberActivity only if the contact stored under the chat's contact ID
        // has type VCONTACT; otherwise it just writes a log entry.
        if (ChatManager.getInstance().active()) {
            if (ChatManager.getInstance().getChat().getMembers().size() > 0 && ChatManager.getInstance().getChat().getMembers().get(0).isViettalk_user()) {
                mAddMember.setVisibility(View.VISIBLE);
            } else {
                mAddMember.setVisibility(View.GONE);
            }

            mAddMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Contact phoneBookContact = SqlDatabaseManager.getInstance().getContact(ChatManager.getInstance().getChat().getContactId());
                    if (phoneBookContact != null && phoneBookContact.getType() == Contact.Type.VCONTACT) {
                        ViewManager.getInstance().showPage(AddMemberActivity.class);
                    } else {
                        AppLog.tagApp().e("Thằng bạn mày không phải VietTalk: " + ChatManager.getInstance().getChat().getName());
                    }
                }
            });
        }
        // Opens contact details with the chat's contact ID, or with the first member's ID when the
        // contact ID is empty. With neither, an empty string is passed.
        mUserInfomation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChatManager.getInstance().active()) {
                    String id = "";
                    if (!StringUtils.isEmpty(ChatManager.getInstance().getChat().getContactId())) {
                        id = ChatManager.getInstance().getChat().getContactId();
                    } else if (ChatManager.getInstance().getChat().getMembers().size() > 0) {
                        id = ChatManager.getInstance().getChat().getMembers().get(0).getId();
                    }
                    ViewManager.getInstance().showPage(ContactDetailActivity.class, id);
                }
            }
        });
        // Runs last, so its temp-phone listeners and its SMS-out enabled state replace the ones
        // set earlier in this method.
        showTempPhone();
    }

    /**
     * The temp-phone row is shown only for an active chat. A non-empty getTempPhone() checks the
     * switch, shows the number as "+" followed by the stored value, and disables the SMS-out row;
     * an empty one clears and hides the number. Tapping the row opens the picker without touching
     * the switch. Tapping the switch removes an existing temp phone or opens the picker to set
     * one.
     */
    private void showTempPhone() {
        if (ChatManager.getInstance().active()) {
            mTempPhone.setVisibility(View.VISIBLE);
            mTempPhoneCheck.setChecked(!StringUtils.isEmpty(ChatManager.getInstance().getChat().getTempPhone()));
            mTempPhoneCheck.setClickable(false);
            if (!StringUtils.isEmpty(ChatManager.getInstance().getChat().getTempPhone())) {
                mSmsOut.setEnabled(false);
                mTemphoneNumber.setVisibility(View.VISIBLE);
                mTemphoneNumber.setText("+" + ChatManager.getInstance().getChat().getTempPhone());
            } else {
                mSmsOut.setEnabled(true);
                mTemphoneNumber.setVisibility(View.GONE);
                mTemphoneNumber.setText("");
            }
            mTempPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogTemp(false);
                }
            });
            // setOnClickListener makes a view clickable again, so taps on the switch reach this
            // listener after the Switch has already flipped its own checked state.
            mTempPhoneCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a temp phone set, the removal operation fires at once, with no
                    // confirmation dialog.
                    if (!StringUtils.isEmpty(ChatManager.getInstance().getChat().getTempPhone())) {
                        removeTempPhoneChatOperation = new RemoveTempPhoneChatOperation(ChatManager.getInstance().getChat().getId());

                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (removeTempPhoneChatOperation != null) {
                                    removeTempPhoneChatOperation.stop();
                                }
                            }
                        });
                        removeTempPhoneChatOperation.fire();
                    } else {
                        // With no temp phone, the picker opens with mSwitch true, so cancelling it
                        // flips the already-flipped switch back off.
                        showDialogTemp(true);
                    }

                }
            });
        } else {
            mTempPhone.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Views that register this listener but have no case below fall through with no effect.
        switch (v.getId()) {
            case R.id.app_chat_setting_wallpaper:
                ViewManager.getInstance().showPage(ChatWallpaperActivity.class);
                break;
            // The switch is flipped first and its new state is what gets saved, so the stored
            // preference always matches the switch. The stream chosen follows the same rule as in
            // onActivityCreated.
            case R.id.app_chat_setting_speaker_on:
                mSpeakerOnCheck.toggle();
                boolean speakerModeOn = mSpeakerOnCheck.isChecked();
                AppPrefManager.getInstance().setBoolean("speaker_mode_on", speakerModeOn);
                if (speakerModeOn) {
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } else {
                    getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }
                break;
            case R.id.app_chat_setting_conversation_privacy:
                if (!ChatManager.getInstance().active()) {
                    return;
                }
                // The switch is flipped before anything is asked. A cancelled dialog, empty input
                // or a wrong password flips it back; a correct password leaves it flipped while
                // the operation runs.
                mConversationPrivacyCheck.toggle();

                // When the profile's isPassChat() is false, a password is asked for and checked
                // with verifyPassChat. Otherwise the host activity is finished and
                // SettingPrivateChatActivity is opened.
                if (!SessionManager.getInstance().getProfile().isPassChat()) {
                    AskPasswordDialog.init(getString(R.string.private_chat_input_password), null, new OnEditDialogAction() {
                        @Override
                        public void onCancel() {
                            mConversationPrivacyCheck.toggle();
                        }

                        @Override
                        public void onEdited(String content) {
                            if (TextUtils.isEmpty(content)) {
                                mConversationPrivacyCheck.toggle();
                                showSnackBar(R.string.private_chat_password_invalid);
                            } else {
                                boolean verify = SessionManager.getInstance().getProfile().verifyPassChat(content);
                                if (verify) {
                                    // The requested state is the inverse of the chat's current
                                    // isPrivateChat(), not the switch's state.
                                    privateChatOperation = new PrivateChatOperation(ChatManager.getInstance().getChat().getId(), !ChatManager.getInstance().getChat().isPrivateChat());

                                    showProgressDialog(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if (privateChatOperation != null) {
                                                privateChatOperation.stop();
                                            }
                                        }
                                    });
                                    privateChatOperation.fire();
                                } else {
                                    showSnackBar(R.string.private_chat_password_wrong);
                                    mConversationPrivacyCheck.toggle();
                                }
                            }
                        }
                    }).show(getFragmentManager(), "confrim");
                } else {
                    getActivity().finish();
                    ViewManager.getInstance().showPage(SettingPrivateChatActivity.class);
                }

                break;
            case R.id.app_chat_setting_friend_sms_out:
                // Nothing happens when there is no current chat.
                Chat chat = ChatManager.getInstance().getChat();
                if (chat == null) {
                    break;
                }
                SqlDatabaseManager.getInstance().getContactWithChatID(chat.getId());

                // SMS mode changes only for an active chat whose first member's isViettalk_user()
                // is true. For other chats the tap does nothing, which matches the dimmed row set
                // up in onCreateView.
                if (ChatManager.getInstance().active() && chat.getMembers().size() > 0 && chat.getMembers().get(0).isViettalk_user()) {
                    mSmsOutCheck.toggle();

                    // When auto mode is off, turning it on asks for confirmation and cancel flips
                    // the switch back; when it is on, turning it off fires at once. Either way the
                    // operation requests the inverse of isAutoMode(). Example: isAutoMode() false,
                    // then accept gives UpdateSMSModeOperation(id, true).
                    if (!ChatManager.getInstance().getChat().isAutoMode()) {
                        AskConfirmDialog.init(getString(R.string.smsout_confirm), new OnConfirmDialogAction() {
                            @Override
                            public void onCancel() {
                                mSmsOutCheck.toggle();
                            }

                            @Override
                            public void onAccept() {
                                updateSMSModeOperation = new UpdateSMSModeOperation(ChatManager.getInstance().getChat().getId(), !ChatManager.getInstance().getChat().isAutoMode());

                                showProgressDialog(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (updateSMSModeOperation != null) {
                                            updateSMSModeOperation.stop();
                                        }
                                    }
                                });
                                updateSMSModeOperation.fire();
                            }
                        }).show(getFragmentManager(), getString(R.string.smsout_auto));
                    } else {
                        updateSMSModeOperation = new UpdateSMSModeOperation(ChatManager.getInstance().getChat().getId(), !ChatManager.getInstance().getChat().isAutoMode());

                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (updateSMSModeOperation != null) {
                                    updateSMSModeOperation.stop();
                                }
                            }
                        });
                        updateSMSModeOperation.fire();
                    }
                }
                break;
            case R.id.app_chat_setting_report_user:
                if (ChatManager.getInstance().active() && ChatManager.getInstance().getChat().getMembers().size() > 0) {
                    ViewManager.getInstance().showPage(ReportUserActivity.class, ChatManager.getInstance().getChat().getMembers().get(0).getId());
                }
                break;
            case R.id.app_chat_setting_block_user:
                if (ChatManager.getInstance().active()) {
                    // The number to block is taken in this order: the chat's contact tel, the tel
                    // of the contact stored for this chat ID, then the first member's tel. If
                    // these are missing or the member list is empty, an error snackbar is shown
                    // and tel stays empty.
                    final String tel;
                    if (!TextUtils.isEmpty(ChatManager.getInstance().getChat().getContactTel())) {
                        tel = ChatManager.getInstance().getChat().getContactTel();
                    } else {
                        Contact contactWithChatID = SqlDatabaseManager.getInstance().getContactWithChatID(ChatManager.getInstance().getChat().getId());
                        if (contactWithChatID != null) {
                            tel = contactWithChatID.getTel();
                        } else {
                            if (ChatManager.getInstance().getChat().getMembers().size() == 0
                                    || TextUtils.isEmpty(ChatManager.getInstance().getChat().getMembers().get(0).getTel())) {
                                AppLog.tagApp().detailError("NULL Contact");
                                showSnackBar(R.string.block_chat_error);
                                tel = "";
                            } else {
                                tel = ChatManager.getInstance().getChat().getMembers().get(0).getTel();
                            }
                        }
                    }
                    // An empty tel skips the confirmation dialog, so nothing is blocked.
                    // Cancelling the dialog also does nothing, and no switch is involved.
                    if (!TextUtils.isEmpty(tel)) {

                        AskConfirmDialog.init(getString(R.string.block_contact, ChatManager.getInstance().getChat().getName()), new OnConfirmDialogAction() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onAccept() {
                                blockContactOperation = new BlockContactOperation(tel);

                                showProgressDialog(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (blockContactOperation != null) {
                                            blockContactOperation.stop();
                                        }
                                    }
                                });
                                blockContactOperation.fire();
                            }
                        }).show(getFragmentManager(), "ConfirmBlockContact");
                    }
                }
                break;
            // Unlike the other switches, the mute switch is not flipped here;
            // updateMuteStateSubscriber flips it when the event arrives. The operation requests
            // the inverse of isMuteChat().
            case R.id.rl_app_chat_setting_single_notification:
                if (!ChatManager.getInstance().active()) {
                    return;
                }
                MuteChatOperation muteChatOperation = new MuteChatOperation(ChatManager.getInstance().getChat().getId(), !ChatManager.getInstance().getChat().isMuteChat());

                showProgressDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (muteChatOperation != null) {
                            muteChatOperation.stop();
                        }
                    }
                });
                muteChatOperation.fire();
                break;
        }
    }

    /**
     * Builds a dialog listing every TempPhone stored in SqlDatabaseManager so one can be picked
     * for this chat. mSwitch is true when the dialog was opened from the switch, which the tap has
     * already flipped on, so cancel flips it back. From the row it is false and cancel only
     * dismisses. With no stored numbers, only a snackbar is shown.
     */
    private void showDialogTemp(final boolean mSwitch) {
        final Dialog dialog = new Dialog(getContext());
        Map<String, TempPhone> tempPhoneMap = SqlDatabaseManager.getInstance().getTempPhones();
        if (tempPhoneMap.size() > 0) {
            ArrayList<TempPhone> tempPhones = new ArrayList<>();
            for (Map.Entry<String, TempPhone> entry : tempPhoneMap.entrySet()) {
                tempPhones.add(entry.getValue());
            }
            View v = LayoutInflater.from(getContext()).inflate(R.layout.lease_chat_dialog, null);
            final ListView lView = v.findViewById(R.id.lease_chat_dialog_listview);
            final ChatLeaseAdapter adapter = new ChatLeaseAdapter(getContext(), tempPhones);
            lView.setAdapter(adapter);
            // Preselects the entry whose number equals the chat's current temp phone; if none
            // matches, the adapter keeps its own default selection.
            for (int i = 0; i < tempPhones.size(); i++) {
                if (tempPhones.get(i).getNumber().equals(ChatManager.getInstance().getChat().getTempPhone())) {
                    adapter.setSelectedPosition(i);
                }
            }
            lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    adapter.setSelectedPosition(i);
                }
            });
            TextView register = v.findViewById(R.id.lease_chat_dialog_register);
            TextView cancel = v.findViewById(R.id.lease_chat_dialog_cancel);
            // Register fires the setting operation only when the selected entry has a non-null
            // number, and it dismisses the dialog in every case without touching the switch.
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getSelectedTempPhone().getNumber() != null) {
                        settingTempPhoneChatOperation = new SettingTempPhoneChatOperation(ChatManager.getInstance().getChat().getId(), adapter.getSelectedTempPhone().getNumber());
                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (settingTempPhoneChatOperation != null) {
                                    settingTempPhoneChatOperation.stop();
                                }
                            }
                        });
                        settingTempPhoneChatOperation.fire();
                    }
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mSwitch) {
                        mTempPhoneCheck.toggle();
                    }
                }
            });
            // The no-title feature has to be requested before setContentView, because Dialog
            // throws once its content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            dialog.show();
        } else {
            showSnackBar(R.string.my_number_list_empty_text);
        }

    }

    /**
     * Attaches a FriendViewHolder to a row the first time the row is bound and keeps it as the
     * tag, so a recycled row view reuses the same holder.
     */
    private static void binding(View row, Member member) {
        FriendViewHolder holder = (FriendViewHolder) row.getTag();

        if (holder == null) {
            holder = new FriendViewHolder();
            row.setTag(holder);
        }
    }

    /**
     * Per-row holder, stored as the row view's tag by binding.
     */
    private static class FriendViewHolder {
        private WalaImageView friendAvatar;
        private TextView friendDisplayName;
    }

    /**
     * Supplies the member rows between the list's header and footer; until swapDataSource gives it
     * a list, it reports zero rows.
     */
    private static class FriendAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Member> friends;

        public FriendAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (friends == null ? 0 : friends.size());
        }

        /**
         * A non-null list replaces the data and refreshes the rows. Null keeps the old list and
         * only marks the data invalidated.
         */
        public void swapDataSource(ArrayList<Member> friends) {
            if (friends != null) {
                this.friends = friends;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public Member getItem(int position) {
            return (friends.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable IDs; the position is used as the ID.
            return (position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // Reuses convertView when the list offers one, so a recycled row keeps its holder tag.
            if (row == null) {
                row = inflater.inflate(R.layout.app_chat_user_item, parent, false);
            }

            binding(row, friends.get(position));

            return (row);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onStart() {
        // Registration makes the @Subscribe methods of these subscribers receive the results of
        // operations fired from this screen.
        AppBusManager.getInstance().register(blockOrUnBlockContactSubscriber);
        AppBusManager.getInstance().register(privateChatSubscriber);
        AppBusManager.getInstance().register(reportUserSubcriber);
        AppBusManager.getInstance().register(updateSmsModeSubcriber);
        AppBusManager.getInstance().register(updateMuteStateSubscriber);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Releases each subscriber registered in onStart.
        AppBusManager.getInstance().unregister(blockOrUnBlockContactSubscriber);
        AppBusManager.getInstance().unregister(privateChatSubscriber);
        AppBusManager.getInstance().unregister(reportUserSubcriber);
        AppBusManager.getInstance().unregister(updateSmsModeSubcriber);
        AppBusManager.getInstance().unregister(updateMuteStateSubscriber);
        super.onDestroy();
    }

    /**
     * Either block result finishes the host activity and then shows the matching success message.
     */
    private final BlockOrUnBlockContactSubscriber blockOrUnBlockContactSubscriber = new BlockOrUnBlockContactSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onBlockContact(BlockContactEvent event) {
            getActivity().finish();
            showSnackBar(R.string.block_sucess);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onUnBlockContact(UnBlockContactEvent event) {
            getActivity().finish();
            showSnackBar(R.string.unblock_sucess);
        }
    };

    /**
     * Keeps the mute switch in step with the chat: each non-null event flips it once, which is why
     * the mute click handler leaves it alone.
     */
    public final UpdateMuteStateSubscriber updateMuteStateSubscriber = new UpdateMuteStateSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleMuteState(UpdateMuteStateEvent event) {
            if (event != null && mMuteChatCheck != null) {
                mMuteChatCheck.toggle();
            }
        }
    };

    /**
     * Shows the lock or unlock message according to the event's state, then asks ChatManager to
     * reload the chat list.
     */
    public final PrivateChatSubscriber privateChatSubscriber = new PrivateChatSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onUpdatePrivateChat(PrivateChatEvent event) {
            if (event.isPrivateChat()) {
                showSnackBar(R.string.private_chat_lock);
            } else {
                showSnackBar(R.string.private_chat_unlock);
            }
            ChatManager.getInstance().listChatList();
        }
    };

    public final ReportUserSubcriber reportUserSubcriber = new ReportUserSubcriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void hanlderReportUser(ReportUserEvent event) {
            showSnackBar(R.string.report_sucess);
        }
    };

    /**
     * Shows the success message when an SMS mode update arrives; the temp-phone set and remove
     * results are delivered to this same subscriber.
     */
    public final UpdateSmsModeSubcriber updateSmsModeSubcriber = new UpdateSmsModeSubcriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleUpdateSMS(UpdateSmsModeEvent event) {
            showSnackBar(R.string.smsout_success);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleSettingTemp(SettingTempPhoneChatEvent event) {
            event.isSuccess();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleRemoveTemp(RemoveTempPhoneChatEvent event) {
            event.isSuccess();
        }
    };
}
