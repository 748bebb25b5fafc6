/*
 * Shows the call history with one peer, chosen by the "id" intent extra, above a header with the
 * peer's name, number, avatar and a set of action buttons. onCreate builds the list and header
 * with every button hidden, onStart registers the event subscribers, and onResume fires
 * LoadCallListDetailOperation. Its CallListDetailEvent arrives on the main thread, where
 * handleCallListDetail merges the calls into callList, refreshes the adapter, and works out the
 * peer from the first call. It then resolves a Contact and picks the buttons from the contact
 * type. Click handlers read the shared contact, tel and callName fields. The two call buttons go
 * through a permission request whose result reruns the chosen call using the stored callType.
 */
package vn.briveren.ott.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Call;
import vn.briveren.ott.model.CallList;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Contact.Type;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.operation.call.LoadCallListDetailOperation;
import vn.briveren.ott.operation.contact.AddContactOperation;
import vn.briveren.ott.operation.contact.InviteContactOperation;
import vn.briveren.ott.provider.ContactProvider;
import vn.briveren.ott.pubsub.event.AddContactEvent;
import vn.briveren.ott.pubsub.event.CallListDetailEvent;
import vn.briveren.ott.pubsub.event.CreatePeerChatEvent;
import vn.briveren.ott.pubsub.event.GetContactEvent;
import vn.briveren.ott.pubsub.event.ReceiveCallListViewEvent;
import vn.briveren.ott.pubsub.subscriber.AddContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.CallListDetailSubscriber;
import vn.briveren.ott.pubsub.subscriber.CreateChatSubcriber;
import vn.briveren.ott.pubsub.subscriber.GetContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateCallViewSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.LongUtilities;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * Holds the peer state (contact, tel, callName) that every click handler reads; event handlers may
 * replace contact at any time between onStart and onStop, while the subscribers are registered.
 */
public class CallDetailActivity extends BaseActivity {
    private WalaImageView avatar = null;
    private TextView name = null;
    private TextView phone = null;
    private TextView sms = null;
    private TextView callFree = null;
    private TextView addContact = null;
    private TextView invite = null;
    private TextView smsOut = null;
    private TextView callOut = null;
    private CallDetailAdapter mAdapter = null;
    /**
     * Key passed to LoadCallListDetailOperation; read from the "id" extra in onCreate, and the
     * screen finishes before any view setup when it is absent or empty.
     */
    private String mergeId = null;
    /**
     * Passed to mAdapter in onCreate; handleCallListDetail merges each event into this same
     * instance and then calls mAdapter.refresh().
     */
    private CallList callList = new CallList();
    private ListView callListDetail = null;
    /**
     * Null until the first CallListDetailEvent or GetContactEvent is handled, which is why most
     * click handlers fall back to tel and callName when it is null.
     */
    private Contact contact = null;
    private String tel = null;
    private String callName = null;
    /**
     * Which call to run once permissions are granted, CALL_FREE_FLAG or CALL_OUT_FLAG;
     * requesCallPermission stores it before asking, and onRequestPermissionsResult reads it back.
     */
    private int callType = 0;
    private static final int CALL_FREE_FLAG = 0;
    private static final int CALL_OUT_FLAG = 1;
    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored there.
     */
    private final int REQUEST_CALL_PERMISSION = 0x1a;
    /**
     * Each subscriber uses ThreadMode.MAIN so its handler may touch views directly, and it only
     * receives events while registered between onStart and onStop.
     */
    private GetContactSubscriber getContactSubscriber = new GetContactSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onGetContact(
                final GetContactEvent getContactEvent) {
            handleGetContact(getContactEvent);
        }
    };
    private CallListDetailSubscriber callListDetailSubscriber = new CallListDetailSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCallListDetail(
                final CallListDetailEvent callListDetailEvent) {
            handleCallListDetail(callListDetailEvent);
        }
    };
    /**
     * Any ReceiveCallListViewEvent reloads this peer's calls through the same path onResume uses.
     */
    private UpdateCallViewSubscriber updateCallViewSubscriber = new UpdateCallViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReceiveCallListView(
                final ReceiveCallListViewEvent callListViewEvent) {
            loadData();
        }
    };

    private final CreateChatSubcriber createChatSubcriber = new CreateChatSubcriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCreatePeerChat(
                final CreatePeerChatEvent createPeerChatEvent) {

            // An event of type 1008 only dismisses the progress dialog and shows the telInvalid
            // message; no chat is opened.
            if (createPeerChatEvent.getType() == 1008) {
                hideProgressDialog();
                showSnackBar(R.string.telInvalid);
                return;
            }

            // The chat is handed to ChatManager before ChatActivity is shown, and finishing
            // removes this screen from the back stack.
            if (createPeerChatEvent.getChat() != null) {
                ChatManager.getInstance().setChat(createPeerChatEvent.getChat());
                ViewManager.getInstance().showPage(ChatActivity.class);
                finish();
            }
        }
    };

    private final AddContactSubscriber addContactSubscriber = new AddContactSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAddContact(
                final AddContactEvent addContactEvent) {
            // The returned contact replaces the field and the buttons are recomputed from its
            // type; unlike handleGetContact, the header text and avatar are not redrawn here.
            if (addContactEvent.getContact() != null) {
                showSnackBar(R.string.add_contact_success);

                contact = addContactEvent.getContact();
                if (contact.getType() == Type.VCONTACT) {
                    showVietTalkUserHasContact();
                } else if (contact.getType() == Type.PCONTACT) {
                    showNonVietTalkUserHasContact();
                } else if (contact.getType() == Type.NONE_VT_USER) {
                    showNonVietTalkUserHasNoContact();
                } else if (contact.getType() == Type.VT_USER) {
                    showVietTalkUserHasNoContact();
                } else {
                    // Unknown types are logged and get the same buttons as NONE_VT_USER.
                    AppLog.tagApp().detailError("what error type " + contact.getType());

                    showNonVietTalkUserHasNoContact();
                }
            } else {
                showSnackBar(R.string.add_contact_fail);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.call_detail);

        setTitle(R.string.contact_detail);
        // intent
        Bundle extras = getIntent().getExtras();
        // Without extras there is no id to load, so the screen closes; the return keeps the rest
        // of onCreate from binding views.
        if (extras == null) {
            finish();
            return;
        } else if (extras != null || extras.containsKey("id")) {
            mergeId = extras.getString("id");
        }
        // Any null or empty id ends the screen here, before the list and header are built.
        if (StringUtils.isEmpty(mergeId) || mergeId == null || TextUtils.isEmpty(mergeId) || mergeId.length() <= 0) {
            AppLog.tagApp().detailError("Detail call: id null");

            finish();
            return;
        }
        callListDetail = (ListView) findViewById(R.id.callListDetail);
        // Inflated with the list as parent only for layout params, without attaching it, then
        // added as a header before setAdapter.
        final ViewGroup header = (ViewGroup) this.getLayoutInflater().inflate(R.layout.call_detail_header, callListDetail, false);
        callListDetail.addHeaderView(header);
        mAdapter = new CallDetailAdapter(getBaseContext(), callList);
        callListDetail.setAdapter(mAdapter);
        avatar = (WalaImageView) header.findViewById(R.id.avatar);
        name = (TextView) header.findViewById(R.id.name);
        phone = (TextView) header.findViewById(R.id.phone);

        sms = (TextView) header.findViewById(R.id.sms);
        callFree = (TextView) header.findViewById(R.id.callFree);
        addContact = (TextView) header.findViewById(R.id.addContact);
        invite = (TextView) header.findViewById(R.id.invite);
        smsOut = (TextView) header.findViewById(R.id.smsOut);
        callOut = (TextView) header.findViewById(R.id.callOut);
        // Buttons stay hidden until a contact type is known, so nothing can be clicked against an
        // empty contact field.
        hideAll();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each register here is paired with an unregister in onStop; a new subscriber needs both
        // lines.
        AppBusManager.instance().register(callListDetailSubscriber);
        AppBusManager.instance().register(updateCallViewSubscriber);
        AppBusManager.instance().register(getContactSubscriber);
        AppBusManager.instance().register(createChatSubcriber);
        AppBusManager.instance().register(addContactSubscriber);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to the screen refetches the list, and the result comes back through
        // callListDetailSubscriber.
        loadData();
    }

    @Override
    public void onStop() {
        AppBusManager.instance().unregister(callListDetailSubscriber);
        AppBusManager.instance().unregister(updateCallViewSubscriber);
        AppBusManager.instance().unregister(getContactSubscriber);
        AppBusManager.instance().unregister(createChatSubcriber);
        AppBusManager.instance().unregister(addContactSubscriber);
        super.onStop();
    }

    private void loadData() {
        // fire() returns nothing here; the loaded calls arrive later as a CallListDetailEvent.
        new LoadCallListDetailOperation(mergeId).fire();
    }

    private void handleGetContact(GetContactEvent event) {
        if (event == null || event.getContact() == null) {
            AppLog.tagApp().detailError("contact null");
            return;
        }

        contact = event.getContact();
        // Type to buttons: VCONTACT gives free call, sms and call out; PCONTACT gives invite, call
        // out and sms out; NONE_VT_USER gives those three plus add; VT_USER gives free call, sms
        // and add. This chain is repeated in addContactSubscriber and handleCallListDetail, so a
        // change must be made in all three.
        if (contact.getType() == Type.VCONTACT) {
            showVietTalkUserHasContact();
        } else if (contact.getType() == Type.PCONTACT) {
            showNonVietTalkUserHasContact();
        } else if (contact.getType() == Type.NONE_VT_USER) {
            showNonVietTalkUserHasNoContact();
        } else if (contact.getType() == Type.VT_USER) {
            showVietTalkUserHasNoContact();
        } else {
            AppLog.tagApp().detailError("what error type " + contact.getType());
            showNonVietTalkUserHasNoContact();
        }
        showHeaderContact();
    }

    private void handleCallListDetail(
            final CallListDetailEvent event) {
        // The map is merged into callList, which orders entries by time, and the list is redrawn
        // before the header is worked out.
        callList.insertOrUpdateWithSortViaTime(event.getMap());
        mAdapter.refresh();
        if (event.getMap() == null) {
            AppLog.tagApp().detailError("null");
        } else {
            AppLog.tagApp().detailWarning("size " + event.getMap().size());
        }
        // The first entry after the time sort decides who the peer is; a null entry closes the
        // screen.
        Call call = callList.get(0);
        if (call == null) {
            AppLog.tagApp().detailError("call at index 0 null");

            finish();
            return;
        } else {
            // For calls the user placed the peer is the callee, otherwise the caller; an outgoing
            // call takes getCalleeTel, getCalleeName and the callee avatar.
            tel = call.isCallFromMe() ? call.getCalleeTel() : call.getCallerTel();
            callName = call.isCallFromMe() ? call.getCalleeName() : call.getCallerName();
            String avatar = call.isCallFromMe() ? call.getCalleeAvatar() : call.getCallerAvatar();
            // A contact found locally by number wins; only when none is found is a Contact built
            // from the call's own fields, and this code never stores that Contact.
            contact = ContactProvider.getContactViaTel(getBaseContext(), tel);
            if (contact == null) {
                contact = new Contact();
                contact.setName(callName);
                contact.setTel(tel);
                contact.setAvatar(call.isCallFromMe() ? call.getCalleeAvatar() : call.getCallerAvatar());
                // Codes outside 0 to 5 are logged and become NONE; NONE and SYSTEM have no branch
                // below and get the fallback buttons.
                int type = call.isCallFromMe() ? call.getCalleeType() : call.getCallerType();
                switch (type) {
                    case 0:
                        contact.setType(Type.NONE);
                        break;
                    case 1:
                        contact.setType(Type.PCONTACT);
                        break;
                    case 2:
                        contact.setType(Type.VCONTACT);
                        break;
                    case 3:
                        contact.setType(Type.SYSTEM);
                        break;
                    case 4:
                        contact.setType(Type.VT_USER);
                        break;
                    case 5:
                        contact.setType(Type.NONE_VT_USER);
                        break;
                    default: {
                        AppLog.tagApp().detailError("what type " + type);
                        contact.setType(Type.NONE);
                        break;
                    }
                }
            }
            if (contact.getType() == Type.VCONTACT) {
                showVietTalkUserHasContact();
            } else if (contact.getType() == Type.PCONTACT) {
                showNonVietTalkUserHasContact();
            } else if (contact.getType() == Type.NONE_VT_USER) {
                showNonVietTalkUserHasNoContact();
            } else if (contact.getType() == Type.VT_USER) {
                showVietTalkUserHasNoContact();
            } else {
                AppLog.tagApp().detailError("what error type " + contact.getType());
                showNonVietTalkUserHasNoContact();
            }
            showHeaderContact();

        }
    }

    private void showHeaderContact() {
        if (contact == null) {
            AppLog.tagApp().detailError("contact null");
            return;
        }
        // A "+" is put in front of the stored number, so a tel of "123" shows as "+123", the same
        // form passed as the display string to CallManager.
        phone.setText("+" + contact.getTel());
        // With no name, the number is shown in the name slot too.
        if (StringUtils.isEmpty(contact.getName())) {
            name.setText(contact.getTel());
        } else {
            name.setText(contact.getName());
        }
        // Avatar choice: the URI when set, otherwise a drawable generated from the name, otherwise
        // one generated from the number.
        if (StringUtils.isEmpty(contact.getAvatar())) {
            if (StringUtils.isEmpty(contact.getName())) {
                avatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(contact.getTel()));
            } else {
                avatar.setImageDrawable(DrawableUtils.generalAvatarWithName(contact.getName()));
            }
        } else {
            avatar.setImageURI(contact.getAvatar());
        }

    }

    /**
     * Each show method calls this first, so buttons from an earlier contact type never stay
     * visible after the type changes.
     */
    private void hideAll() {
        sms.setVisibility(View.GONE);
        callFree.setVisibility(View.GONE);
        addContact.setVisibility(View.GONE);
        invite.setVisibility(View.GONE);
        smsOut.setVisibility(View.GONE);
        callOut.setVisibility(View.GONE);
    }

    private void showNonVietTalkUserHasContact() {
        hideAll();
        invite.setVisibility(View.VISIBLE);
        callOut.setVisibility(View.VISIBLE);
        smsOut.setVisibility(View.VISIBLE);
    }

    private void showNonVietTalkUserHasNoContact() {
        hideAll();
        invite.setVisibility(View.VISIBLE);
        smsOut.setVisibility(View.VISIBLE);
        callOut.setVisibility(View.VISIBLE);
        addContact.setVisibility(View.VISIBLE);
    }

    private void showVietTalkUserHasNoContact() {
        hideAll();
        callFree.setVisibility(View.VISIBLE);
        sms.setVisibility(View.VISIBLE);
        addContact.setVisibility(View.VISIBLE);
    }

    private void showVietTalkUserHasContact() {
        hideAll();
        callFree.setVisibility(View.VISIBLE);
        sms.setVisibility(View.VISIBLE);
        callOut.setVisibility(View.VISIBLE);
    }

    /**
     * Cached in the row's tag by binding, so the four findViewById lookups run once per inflated
     * row.
     */
    public static class CallDetailHolder {
        TextView callType;
        TextView dateTime;
        TextView name;
        TextView duration;
    }

    /**
     * Rows are call_detail_item views, reused through convertView in getView.
     */
    public static class CallDetailAdapter extends WalaBaseAdapter<CallList> {

        private LayoutInflater inflater = null;
        private FragmentManager frm = null;

        public CallDetailAdapter(Context context, CallList items) {
            super(context, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View view,
                            final ViewGroup parent) {

            final View v;

            // A fresh row is inflated only when there is no recycled view to reuse.
            if (view == null) {
                v = inflater.inflate(R.layout.call_detail_item, parent, false);
            } else {
                v = view;
            }

            Call call = (Call) getItem(position);
            // A null item is logged and the row is returned without binding.
            if (call == null) {
                AppLog.tagApp().detailError("call null");
            } else {
                binding(v, call, frm);
            }

            return v;
        }

        /**
         * Fills one row: icon from getResource, start time relative to now, temporary-number alias
         * for outgoing calls, and duration text.
         */
        public static void binding(View view, Call call, FragmentManager fragmentManager) {
            CallDetailHolder holder = (CallDetailHolder) view.getTag();
            if (null == holder) {
                holder = new CallDetailHolder();
                view.setTag(holder);

                holder.callType = (TextView) view.findViewById(R.id.callType);
                holder.dateTime = (TextView) view.findViewById(R.id.dateTime);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.duration = (TextView) view.findViewById(R.id.duration);
            }

            final Context c = view.getContext();
            holder.callType.setCompoundDrawablesWithIntrinsicBounds(getResource(call), 0, 0, 0);
            holder.dateTime.setText(Utils.callFromAgo(c, call.getStartTime()));
            // outgoing calls show the alias of the temporary number they were placed from
            if (call.isCallFromMe()) {
                // Cleared first because the row may be recycled; if several temporary numbers
                // match the caller number, the last one in iteration order wins, and with no match
                // the name stays empty.
                holder.name.setText("");
                for (TempPhone tempPhone : ChatManager.getInstance().getTempPhoneHashMap().values()) {
                    if (tempPhone.getNumber().equals(call.getCallerTel())) {
                        holder.name.setText(tempPhone.getAlias());
                    }
                }
            } else {
                // Incoming calls show no name in the row.
                holder.name.setText("");
            }
            holder.duration.setText(LongUtilities.convertToDurationTime(call.getDuration()));
        }

        @Override
        public BaseFilter getBaseFilter() {
            return null;
        }

        /**
         * The icon comes from getCallEndTypeLocal: 1 incoming, 0 missed, 2 free, 3 outgoing; a
         * value of 2 always gives ic_msg_call_free, whatever getType returns. Other values fall
         * back to the incoming icon, logging group calls and unknown values separately.
         */
        private static int getResource(Call call) {

            if (call.getCallEndTypeLocal() == 1) {
                return R.drawable.ic_msg_call_in;
            }

            if (call.getCallEndTypeLocal() == 0) {
                return R.drawable.ic_msg_call_miss;
            }

            if (call.getCallEndTypeLocal() == 2) {
                return R.drawable.ic_msg_call_free;
            }

            if (call.getCallEndTypeLocal() == 3) {
                return R.drawable.ic_msg_call_out;
            }

            if (call.getType() == Call.Type.GROUP) {
                AppLog.tagApp().detailError("type group");
                return R.drawable.ic_msg_call_in;
            }

            AppLog.tagApp().detailError(
                    "what call end type " + call.getType()
                            + " with duration " + call.getDuration()
                            + " call end type local " + call.getCallEndTypeLocal());
            return R.drawable.ic_msg_call_in;
        }

    }

    /**
     * Block checks run in this order: isBlocked gives chat_block_with_friend, getBlock gives
     * chat_block_with_me, and only when neither is set is the invite sent. With no contact the raw
     * tel is invited without checks; callFree and callOut follow the same order.
     */
    public void ClickInvite(View view) {
        if (contact == null) {
            AppLog.tagApp().detailError("contact null");

            new InviteContactOperation(tel).fire();
        } else {
            if (contact.isBlocked()) {
                showSnackBar(R.string.chat_block_with_friend);
            } else {
                if (contact.getBlock()) {
                    showSnackBar(R.string.chat_block_with_me);
                } else {
                    new InviteContactOperation(contact.getTel()).fire();
                }
            }
        }
    }

    /**
     * Call buttons do not dial directly; requesCallPermission records which call was asked for and
     * runs it once permission allows.
     */
    public void ClickCallFree(View view) {
        requesCallPermission(CALL_FREE_FLAG);
    }

    private void callFree() {
        AppLog.tagApp().e("CALLLLLL + CallDetail: " + callType + "----> callFree");
        if (contact == null) {
            AppLog.tagApp().detailError("contact null");

            // Without a contact, the number from the first call is dialled, with "+" plus that
            // number as the display string.
            CallManager.getInstance().callFree(tel, "+" + tel,
                    getSupportFragmentManager());
        } else {
            if (contact.isBlocked()) {
                showSnackBar(R.string.chat_block_with_friend);
            } else {
                if (contact.getBlock()) {

                    showSnackBar(R.string.chat_block_with_me);
                } else {

                    CallManager.getInstance().callFree(contact.getTel(),
                            "+" + contact.getTel(),
                            getSupportFragmentManager());
                }
            }
        }
    }

    /**
     * Mirrors callFree but goes through CallManager.callOut.
     */
    private void callOut() {
        AppLog.tagApp().e("CALLLLLL + CallDetail: " + callType + "----> callOut");
        if (contact == null) {
            AppLog.tagApp().detailError("contact null");

            CallManager.getInstance().callOut(tel, "+" + tel,
                    getSupportFragmentManager());
        } else {
            if (contact.isBlocked()) {
                showSnackBar(R.string.chat_block_with_friend);
            } else {
                if (contact.getBlock()) {

                    showSnackBar(R.string.chat_block_with_me);
                } else {
                    CallManager.getInstance().callOut(contact.getTel(),
                            "+" + contact.getTel(),
                            getSupportFragmentManager());
                }
            }
        }
    }

    private void requesCallPermission(int type) {
        this.callType = type;
        AppLog.tagApp().detailError("requesCallPermission: " + type);
        // From Android M on, the call always waits for onRequestPermissionsResult; below M,
        // permissions are granted at install time, so the call runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppLog.tagApp().detailError("requesCallPermission: " + type + "----> request");
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CALL_PERMISSION);
        } else {
            AppLog.tagApp().detailError("requesCallPermission: " + type + "----> call");
            if (type == CALL_FREE_FLAG) {
                callFree();
            } else if (type == CALL_OUT_FLAG) {
                callOut();
            }
        }
    }

    /**
     * The sms button only becomes visible through a show method, and each show method is called
     * after contact has been assigned.
     */
    public void ClickSms(View view) {
        if (contact.isBlocked()) {
            showSnackBar(R.string.chat_block_with_friend);
        } else {
            if (contact.getBlock()) {

                showSnackBar(R.string.chat_block_with_me);
            } else {
                showChat();
            }
        }
    }

    public void ClickCallOut(View view) {
        requesCallPermission(CALL_OUT_FLAG);

    }

    /**
     * Sms out skips the block checks and opens the chat directly.
     */
    public void ClickSmsOut(View view) {
        showChat();

    }

    /**
     * Falls back to tel and callName from the first call when no contact is set; the outcome
     * arrives as an AddContactEvent.
     */
    public void ClickAddContact(View view) {
        if (contact == null) {
            AppLog.tagApp().detailError("contact null");

            new AddContactOperation(tel, callName).fire();
        } else {
            new AddContactOperation(contact.getTel(), contact.getName()).fire();
        }
    }

    /**
     * With no contact, a Contact holding only the number is created and kept in the field, so
     * later handlers see it as non-null.
     */
    private void showChat() {
        if (contact == null) {
            AppLog.tagApp().detailError("contact null");
            contact = new Contact();
            contact.setTel(tel);
        }
        ChatManager.showChat(this, contact);
    }


    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String permissions[],
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION: {
                // Only the first result, for RECORD_AUDIO, decides whether the call runs; a denied
                // or cancelled request (empty results) does nothing, and callType keeps its last
                // value.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callType == CALL_FREE_FLAG) {
                        callFree();
                    } else if (callType == CALL_OUT_FLAG) {
                        callOut();
                    }
                }
                return;
            }
        }
    }
}
