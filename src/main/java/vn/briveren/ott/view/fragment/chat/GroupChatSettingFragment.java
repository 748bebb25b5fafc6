/*
 * Shows and edits the settings of the group chat held by ChatManager: a header of group rows
 * (avatar, name, privacy, wallpaper, speaker, leave, add member) sits above a list of the group's
 * members. Each change that reaches the server (rename, leave, remove a member, switch privacy)
 * stores its operation in a field, opens a progress dialog whose cancel stops that operation, and
 * then fires it. Results come back as bus events to two subscribers, registered in onStart and
 * unregistered in onDestroy, which rebuild the member list, refresh the header or close the
 * screen. Member rows come from memberList, refilled from the current chat by updateMemberList and
 * drawn by MemberAdapter through binding. The speaker choice is kept in the "speaker_mode_on"
 * preference and also sets which audio stream the volume keys control.
 */
package vn.briveren.ott.view.fragment.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.MemberList;
import vn.briveren.ott.operation.chat.LeaveChatOperation;
import vn.briveren.ott.operation.chat.ListMembersOperation;
import vn.briveren.ott.operation.chat.PrivateChatOperation;
import vn.briveren.ott.operation.chat.RemoveMemberOperation;
import vn.briveren.ott.operation.chat.UpdateGroupOperation;
import vn.briveren.ott.pubsub.event.PrivateChatEvent;
import vn.briveren.ott.pubsub.event.UpdateAddMemberViewEvent;
import vn.briveren.ott.pubsub.event.UpdateInfoGroupEvent;
import vn.briveren.ott.pubsub.event.UpdateLeaveGroupViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMemberListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateRemoveMemberEvent;
import vn.briveren.ott.pubsub.subscriber.PrivateChatSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateChatViewSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.AskPasswordDialog;
import vn.briveren.ott.utils.dialog.EditTextDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.OnEditDialogAction;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.activity.AddMemberActivity;
import vn.briveren.ott.view.activity.chat.ChatWallpaperActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;
import vn.briveren.ott.view.activity.setting.CameraActivity;
import vn.briveren.ott.view.activity.setting.GalleryActivity;
import vn.briveren.ott.view.activity.setting.SettingPrivateChatActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class GroupChatSettingFragment extends BaseChatActionFragment implements
        View.OnClickListener, OnItemClickListener {
    /**
     * Holds the header rows and the member rows together, so member indexes in the adapter are one
     * less than list positions.
     */
    private ListView mListView;

    private View headerView;
    private View emptyView;

    /**
     * Wraps the same memberList instance that updateMemberList refills, so a refresh is enough to
     * show new members.
     */
    private MemberAdapter mAdapter;
    /**
     * Created when the fragment is, so the adapter and updateMemberList always have a list to work
     * on, even before any chat data arrives.
     */
    private MemberList memberList = new MemberList();

    /**
     * These operation fields let each progress dialog's cancel listener stop whichever operation
     * is still running.
     */
    private LeaveChatOperation leaveChatOperation = null;
    private UpdateGroupOperation updateGroupOperation = null;
    private PrivateChatOperation privateChatOperation = null;
    private RemoveMemberOperation removeMemberOperation = null;
    private WalaImageView mWallpaperPreview;
    private WalaImageView mAvatar;
    /**
     * Kept in a field so the choice callback inside the dialog can dismiss the dialog it belongs
     * to.
     */
    private AlertDialog mAlertDialog;
    /**
     * Choice labels for the avatar dialog; their order must match the cases in changeAvatarGroup,
     * index 0 camera and index 1 gallery.
     */
    private CharSequence[] values = null;
    private EditText mEditName;
    private TextView mName;

    /**
     * Fires the member listing as soon as the fragment is built; listMembers returns without doing
     * anything when ChatManager has no current chat.
     */
    public GroupChatSettingFragment() {
        listMembers();
    }

    /**
     * Takes no arguments, because every value the screen shows is read from ChatManager and
     * AppPrefManager.
     */
    public static GroupChatSettingFragment newInstance() {
        return new GroupChatSettingFragment();
    }

    /**
     * Header rows and their switches; taps on the rows are routed by view id in onClick.
     */
    private RelativeLayout mAddMember;
    private RelativeLayout mLeaveGroup;
    private RelativeLayout mConversationNotice;
    private Switch mConversationNoticeCheck;
    private RelativeLayout mUserInfomation;
    private RelativeLayout mConversationPrivacy;
    private Switch mConversationPrivacyCheck;
    private RelativeLayout mWallpaper;
    private RelativeLayout mSpeakerOn;
    private Switch mSpeakerOnCheck;

    private TextView mGroupMemberTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment framework adds the
        // returned view itself.
        View content = inflater.inflate(R.layout.app_chat_setting, container,
                false);

        mListView = (ListView) content
                .findViewById(R.id.app_chat_setting_member_list);
        emptyView = content.findViewById(R.id.empty_view);

        // Inflated against the list so it gets list layout params, but not attached; addHeaderView
        // attaches it below.
        headerView = inflater.inflate(R.layout.app_chat_setting_group_header,
                mListView, false);

        mUserInfomation = (RelativeLayout) headerView
                .findViewById(R.id.app_chat_setting_group_infomation);
        mConversationPrivacy = (RelativeLayout) headerView
                .findViewById(R.id.app_chat_setting_group_conversation_privacy);
        mConversationPrivacyCheck = (Switch) headerView
                .findViewById(R.id.app_chat_setting_group_conversation_privacy_check);
        mWallpaper = (RelativeLayout) headerView
                .findViewById(R.id.app_chat_setting_group_wallpaper);
        mWallpaperPreview = (WalaImageView) headerView
                .findViewById(R.id.app_chat_setting_group_wallpaper_preview);
        mSpeakerOn = (RelativeLayout) headerView
                .findViewById(R.id.app_chat_setting_group_speaker_on);
        mSpeakerOnCheck = (Switch) headerView
                .findViewById(R.id.app_chat_setting_group_speaker_on_check);
        mConversationNotice = (RelativeLayout) headerView
                .findViewById(R.id.app_chat_setting_group_friend_notice);
        mConversationNoticeCheck = (Switch) headerView
                .findViewById(R.id.app_chat_setting_group_friend_notice_check);
        mEditName = (EditText) headerView.findViewById(R.id.app_chat_setting_group_edit_text);

        mAvatar = (WalaImageView) headerView
                .findViewById(R.id.app_chat_setting_group_avatar);
        mName = (TextView) headerView
                .findViewById(R.id.app_chat_setting_group_name);

        mLeaveGroup = (RelativeLayout) headerView
                .findViewById(R.id.app_chat_setting_group_leave);
        mGroupMemberTitle = (TextView) headerView
                .findViewById(R.id.app_chat_setting_group_paticipants);
        mGroupMemberTitle.setText(getString(R.string.chat_setting_paricipant_list));

        mAddMember = (RelativeLayout) headerView
                .findViewById(R.id.app_chat_setting_group_add_member);

        // The header is added before setAdapter; on older platform levels ListView refuses headers
        // added after an adapter is set.
        mListView.addHeaderView(headerView);

        mAdapter = new MemberAdapter(getActivity(), memberList);
        mListView.setAdapter(mAdapter);

        // Built here, not at field init, because getString needs the fragment to be attached.
        values = new CharSequence[]{
                getString(R.string.camera),
                getString(R.string.gallery)
        };

        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing about the chat is shown unless ChatManager reports an active chat; the speaker
        // setting below is still applied.
        if (ChatManager.getInstance().active()) {
            if (ChatManager.getInstance().getChat().isHideChat()) {
                // Hiding the list also hides the header, because the header is a row of this list.
                mListView.setVisibility(View.GONE);
            } else {
                updateGroup();
                listMembers();
            }

            // Sets the switch to the chat's current private flag, so later toggles start from the
            // server state.
            mConversationPrivacyCheck.setChecked(ChatManager.getInstance()
                    .getChat().isPrivateChat());
        }

        // Defaults to true when the preference was never saved; true makes the volume keys control
        // the music stream, false the voice call stream.
        boolean speaker = AppPrefManager.getInstance().getBoolean("speaker_mode_on", true);
        if (speaker) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } else {
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        mSpeakerOnCheck.setChecked(speaker);

        mConversationNotice.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mConversationPrivacy.setOnClickListener(this);
        mWallpaper.setOnClickListener(this);
        mSpeakerOn.setOnClickListener(this);
        mLeaveGroup.setOnClickListener(this);
        mName.setOnClickListener(this);

        // Avatar taps go to the camera or gallery chooser and not through onClick.
        mAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeAvatarGroup();
            }
        });

        mAddMember.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewManager.getInstance().showPage(AddMemberActivity.class);
            }
        });

        // This listener takes the place of the one set above, so taps on member rows open that
        // member's contact detail.
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignore the header view
                Member item = (Member) mAdapter.getItem(position - 1);
                // For example tapping list position 3 reads member index 2; if the adapter gives
                // no member, nothing opens.
                if (item == null) {
                    return;
                }
                // Opens the contact page with the member id as its argument.
                ViewManager.getInstance().showPage(ContactDetailActivity.class,
                        item.getId());
            }
        });


        // A long press asks for confirmation and then removes the pressed member from the group.
        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // Ignore the header view
                final Member member = (Member) mAdapter.getItem(position - 1);

                if (member == null) {
                    // Returning true marks the long press as handled even without a member, so no
                    // normal click follows it.
                    return true;
                }

                AskConfirmDialog.init(
                        getString(R.string.chat_setting_add_remove_popup),
                        new OnConfirmDialogAction() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onAccept() {
                                // The chat is checked again at accept time, because the dialog can
                                // stay open while the active chat changes.
                                if (ChatManager.getInstance().active()) {
                                    // Assigned before the progress dialog is shown so its cancel
                                    // listener can reach this operation.
                                    removeMemberOperation = new RemoveMemberOperation(
                                            ChatManager.getInstance().getChat()
                                                    .getId(), member.getId());

                                    showProgressDialog(new OnCancelListener() {

                                        @Override
                                        public void onCancel(
                                                DialogInterface dialog) {
                                            if (removeMemberOperation != null) {
                                                removeMemberOperation.stop();
                                            }
                                        }
                                    });

                                    removeMemberOperation.fire();
                                }

                            }
                        }).show(
                        getFragmentManager(),
                        getString(R.string.chat_setting_add_remove_popup_title));
                return true;
            }
        });
    }

    /**
     * Offers camera or gallery with no item preselected (-1); the chosen screen is started from
     * the host activity with request code AVATAR_CAMERA (11) or AVATAR_GALLERY (21).
     */
    private void changeAvatarGroup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.menu_choose));
        builder.setSingleChoiceItems(values,
                -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ViewManager.showPageForResult(getActivity(), CameraActivity.class,
                                        AVATAR_CAMERA);
                                break;
                            case 1:
                                ViewManager.showPageForResult(getActivity(), GalleryActivity.class,
                                        AVATAR_GALLERY);
                                break;

                            default:
                                break;
                        }
                        // The dialog is dismissed after any choice, including an index neither
                        // case handles.
                        mAlertDialog.dismiss();
                    }
                });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Bus events reach this fragment from onStart until onDestroy, so a stopped fragment still
        // receives them.
        AppBusManager.getInstance().register(updateChatViewSubscriber);
        AppBusManager.getInstance().register(privateChatSubscriber);
    }

    @Override
    public void onDestroy() {

        AppBusManager.getInstance().unregister(updateChatViewSubscriber);
        AppBusManager.getInstance().unregister(privateChatSubscriber);
        super.onDestroy();
    }

    /**
     * Only asks for the member list; the rows are rebuilt later when updateMemberList runs.
     */
    private void listMembers() {
        if (ChatManager.getInstance().getChat() == null) {
            return;
        }

        new ListMembersOperation(ChatManager.getInstance().getChat().getId())
                .fire();
    }

    /**
     * Rebuilds memberList from the current chat's members and redraws the list; with a null or
     * empty member list the rows are cleared and the list shows no members.
     */
    private void updateMemberList() {
        if (ChatManager.getInstance().getChat() == null) {
            return;
        }

        // Clearing first drops members who have left, since only members present in the chat are
        // inserted again.
        memberList.clearData();

        ArrayList<Member> members = ChatManager.getInstance().getChat()
                .getMembers();
        if((members != null) && (members.size() > 0)) {
            for (Member member : members) {
                memberList.insertOrUpdateWithoutEvent(member);
            }

            // Sorted by name only when there is at least one member.
            memberList.sortViaName();
        }

        // Called in every case that gets past the null check, so a cleared list is also redrawn.
        mAdapter.refresh();
    }

    /**
     * Refreshes the header from the current chat: avatar image, group name, and an empty name
     * field.
     */
    private void updateGroup() {
        if (ChatManager.getInstance().getChat() == null) {
            AppLog.tagApp().detailError("Chat Null");
            return;
        }

        // A chat without an avatar string shows the bundled default group picture; otherwise the
        // image is loaded from the stored URI.
        if (TextUtils.isEmpty(ChatManager.getInstance().getChat().getAvatar())) {
            mAvatar.setImageResource(R.drawable.ic_group_avatar_default);
        } else {
        	mAvatar.setImageURI(ChatManager.getInstance().getChat().getAvatar());
        	// Asks for a new layout pass so the avatar view can resize once the image is set.
        	mAvatar.requestLayout();
        }

        mName.setText(ChatManager.getInstance().getChat().getName());
        mEditName.setText("");
    }

    /**
     * Opens an empty name dialog; an empty entry shows a toast, a name equal to the current one
     * sends nothing, and any other name is sent with UpdateGroupOperation.
     */
    private void changeNameGroup() {
        EditTextDialog.init(
                getString(R.string.chat_setting_edit_name_title),
                getString(R.string.chat_setting_edit_name_content),
                "",
                new OnEditDialogAction() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onEdited(String text) {
                        if (TextUtils.isEmpty(text)) {
                            ToastUtils.showLongToast(getContext(),
                                    R.string.chat_setting_edit_name_null);
                        } else {
                            if (text.equals(ChatManager.getInstance()
                                    .getChat().getName())) {
                                AppLog.tagApp().detailError("");
                            } else {
                                // The header is not changed here; it is refreshed by updateGroup
                                // when an UpdateInfoGroupEvent arrives.
                                updateGroupOperation = new UpdateGroupOperation(ChatManager.getInstance()
                                             .getChat(), text);

                                showProgressDialog(new OnCancelListener() {

                                    @Override
                                    public void onCancel(
                                            DialogInterface dialog) {
                                        if (updateGroupOperation != null) {
                                            updateGroupOperation.stop();
                                        }
                                    }
                                });

                                updateGroupOperation.fire();
                            }
                        }
                    }

                }).show(getFragmentManager(), "edit-message");
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the header rows by view id; an id with no case falls to default and does
        // nothing.
        switch (v.getId()) {

            case R.id.app_chat_setting_group_name:
                changeNameGroup();
                break;

            case R.id.app_chat_setting_group_wallpaper:
                ViewManager.getInstance().showPage(ChatWallpaperActivity.class);
                break;

            case R.id.app_chat_setting_group_leave:
                AskConfirmDialog.init(
                        getString(R.string.chat_setting_add_leave_popup),
                        new OnConfirmDialogAction() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onAccept() {
                                // Built from the whole chat object; when an
                                // UpdateLeaveGroupViewEvent arrives, the host activity is closed.
                                leaveChatOperation = new LeaveChatOperation(ChatManager.getInstance()
                                        .getChat());

                                showProgressDialog(new OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (leaveChatOperation != null) {
                                            leaveChatOperation.stop();
                                        }
                                    }
                                });

                                leaveChatOperation.fire();
                            }
                        }).show(getFragmentManager(),
                        getString(R.string.chat_setting_add_leave));
                break;
            case R.id.app_chat_setting_group_speaker_on:
                // The switch is flipped first and its new state is then saved and applied; for
                // example, going from on to off saves false and gives the volume keys the voice
                // call stream.
                mSpeakerOnCheck.toggle();
                final boolean speaker = mSpeakerOnCheck.isChecked();
                AppPrefManager.getInstance().setBoolean("speaker_mode_on", speaker);

                if (speaker) {
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } else {
                    getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }

                break;
            case R.id.app_chat_setting_group_conversation_privacy:
                // Without an active chat the tap is ignored and the switch is left as it is.
                if (!ChatManager.getInstance().active()) {
                    return;
                }

                // The switch is flipped at once; every path that does not send the change flips it
                // back.
                mConversationPrivacyCheck.toggle();
                // When the profile's isPassChat is true, this screen closes and the private chat
                // settings page opens, and the switch is not reset.
                if(SessionManager.getInstance().getProfile().isPassChat()) {
                    getActivity().finish();
                    ViewManager.getInstance().showPage(SettingPrivateChatActivity.class);
                } else {
                    AskPasswordDialog.init(
                            getString(R.string.private_chat_input_password),
                            null,
                            new OnEditDialogAction() {

                                @Override
                                public void onCancel() {
                                    mConversationPrivacyCheck.toggle();
                                }

                                @Override
                                public void onEdited(String text) {
                                    if (TextUtils.isEmpty(text)) {
                                        mConversationPrivacyCheck.toggle();
                                        showSnackBar(R.string.private_chat_password_invalid);
                                    } else {
                                        // Only a password accepted by the profile sends the
                                        // change; the request asks for the opposite of the chat's
                                        // current flag, so a chat that is not private asks for
                                        // true.
                                        if(SessionManager.getInstance().getProfile().verifyPassChat(text)) {
                                            privateChatOperation = new PrivateChatOperation(ChatManager.getInstance()
                                                    .getChat().getId(), !ChatManager.getInstance().getChat().isPrivateChat());

                                            showProgressDialog(new OnCancelListener() {

                                                @Override
                                                public void onCancel(
                                                        DialogInterface dialog) {
                                                    if (privateChatOperation != null) {
                                                        privateChatOperation.stop();
                                                    }
                                                }
                                            });

                                            privateChatOperation.fire();
                                        } else {
                                            // A wrong password shows a message and flips the
                                            // switch back.
                                            showSnackBar(R.string.private_chat_password_wrong);
                                            mConversationPrivacyCheck.toggle();
                                        }
                                    }
                                }

                            }).show(getFragmentManager(), "confrim");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Draws one member per row, reusing recycled row views and leaving all field filling to
     * binding.
     */
    public class MemberAdapter extends WalaBaseAdapter<MemberList> {
        /**
         * Kept so binding can format the last-seen time for the member.
         */
        public Context context = null;

        public MemberAdapter(Context context, MemberList list) {
            super(context, list);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A row view is inflated only when there is none to recycle.
                convertView = inflater.inflate(
                        R.layout.app_chat_user_item, parent, false);
            }

            Member friend = (Member) getItem(position);
            binding(convertView, position, friend, context);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the list is sorted again.
            return position;
        }

        @Override
        public <H extends BaseFilter> H getBaseFilter() {
            // Returns no filter, so this list cannot be filtered.
            return null;
        }
    }

    /**
     * Fills one member row; the view holder is cached in the view's tag, so the child views are
     * looked up only on the first bind of each view.
     */
    private void binding(View convertView, int position,
                         Member member, Context context) {

        FriendViewHolder holder = (FriendViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new FriendViewHolder();
            convertView.setTag(holder);

            holder.mMemberAvatar = (WalaImageView) convertView
                    .findViewById(R.id.app_chat_member_avatar);

            holder.mMemberName = (TextView) convertView
                    .findViewById(R.id.app_chat_member_name);

            holder.mMemberState = (TextView) convertView
                    .findViewById(R.id.app_chat_member_state);

            holder.statusOnline = (ImageView) convertView
                    .findViewById(R.id.online);

            holder.statusOffline = (ImageView) convertView
                    .findViewById(R.id.offline);
        }

        holder.position = position;

        // Avatar order: the member's avatar URI, or else a drawable made from the member's name,
        // or else the bundled default picture.
        if (TextUtils.isEmpty(member.getAvatar())) {

            if (!TextUtils.isEmpty(member.getName())) {
                holder.mMemberAvatar.setImageDrawable(DrawableUtils
                        .generalAvatarWithName(member.getName()));
            } else {
                // A "res" URI whose path is the drawable id, so the image view loads the bundled
                // default through the same setImageURI call.
                Uri path = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.ic_avatar_default))
                        .build();

                holder.mMemberAvatar.setImageURI(path);
            }
        } else {
            holder.mMemberAvatar.setImageURI(member.getAvatar());
        }

        // A saved contact with the same phone number shows the contact's name instead of the name
        // the server sent.
        Contact contact = SqlDatabaseManager.getInstance().getContactWithTel(member.getTel());
        if (contact != null) {
            holder.mMemberName.setText(contact.getName());
        } else {
            holder.mMemberName.setText(member.getName());
        }

        AppLog.tagApp().e("ONLINEOFLINE: member.getLastSeen(): " + member.getLastSeen());

        // Both status icons are set on every bind, since a recycled row still shows whatever the
        // earlier member left on it.
        if (Utils.checkOnline(member.getLastSeen())) {
            holder.mMemberState.setText(R.string.online);
            holder.statusOnline.setVisibility(View.VISIBLE);
            holder.statusOffline.setVisibility(View.GONE);
        } else {
            // Offline members show a time text built from their last-seen value.
            holder.mMemberState.setText(Utils.timeForActiveTime(context, member.getLastSeen()));
            holder.statusOffline.setVisibility(View.VISIBLE);
            holder.statusOnline.setVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's child views so scrolling does not repeat the findViewById lookups.
     */
    public class FriendViewHolder {
        private WalaImageView mMemberAvatar;
        private TextView mMemberName;
        private TextView mMemberState;
        private ImageView statusOnline;
        private ImageView statusOffline;

        @SuppressWarnings("unused")
        private int position;
    }

    /**
     * Shows a lock or unlock message using the private flag carried by the event.
     */
    public final PrivateChatSubscriber privateChatSubscriber = new PrivateChatSubscriber() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdatePrivateChat(PrivateChatEvent event) {
            if(event.isPrivateChat()) {
                showSnackBar(R.string.private_chat_lock);
            } else {
                showSnackBar(R.string.private_chat_unlock);
            }
        }
    };

    /**
     * Events about members (added, listed, removed) rebuild the list; a group info event refreshes
     * the header; a leave event closes the screen.
     */
    private final UpdateChatViewSubscriber updateChatViewSubscriber = new UpdateChatViewSubscriber() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateAddMember(final UpdateAddMemberViewEvent event) {
            updateMemberList();
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateListMember(final UpdateMemberListViewEvent event) {
            updateMemberList();
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateChangeNameGroup(UpdateInfoGroupEvent event) {
            updateGroup();
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateLeaveGroup(UpdateLeaveGroupViewEvent event) {
            // Closes the host activity, since after leaving, this group's settings no longer
            // apply.
            getActivity().finish();
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateRemoveMember(final UpdateRemoveMemberEvent event) {
            updateMemberList();
        }
    };
    /**
     * Request codes for the avatar screens; their differing values tell a camera result apart from
     * a gallery result.
     */
    private final int AVATAR_CAMERA = 11;
    private final int AVATAR_GALLERY = 21;

}
