/*
 * Shows the detail screen for one contact whose ID comes from the intent extras, and picks which
 * action buttons to show from the contact's type and block state. The contact is found in onResume
 * from the local database, then from a stored contact-card message, then from a server fetch. Each
 * action (rename, invite, chat, call, add, block, unblock, delete) fires an operation, and its
 * outcome comes back as a bus event to one of the subscriber fields, which redraws the screen or
 * closes it. Subscribers are registered in onStart and unregistered in onStop, so results are
 * handled only while the screen is started. From Android M on, calls wait for a permission request
 * to return first.
 */
package vn.briveren.ott.view.activity.contact;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.CharMatcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.messsage.BusinessContact;
import vn.briveren.ott.model.messsage.ContactMessage;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.operation.contact.AddContactOperation;
import vn.briveren.ott.operation.contact.BlockContactOperation;
import vn.briveren.ott.operation.contact.GetContactOperation;
import vn.briveren.ott.operation.contact.InviteContactOperation;
import vn.briveren.ott.operation.contact.RemoveContactOperation;
import vn.briveren.ott.operation.contact.UpdateContactOperation;
import vn.briveren.ott.pubsub.event.AddContactEvent;
import vn.briveren.ott.pubsub.event.BlockContactEvent;
import vn.briveren.ott.pubsub.event.CreatePeerChatEvent;
import vn.briveren.ott.pubsub.event.GetContactEvent;
import vn.briveren.ott.pubsub.event.RemoveContactEvent;
import vn.briveren.ott.pubsub.event.UnBlockContactEvent;
import vn.briveren.ott.pubsub.event.UpdateContactEvent;
import vn.briveren.ott.pubsub.subscriber.AddContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.BlockOrUnBlockContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.CreateChatSubcriber;
import vn.briveren.ott.pubsub.subscriber.GetContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.RemoveContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateViewSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.EditTextDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.OnEditDialogAction;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.constants.Constants;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * Every redraw runs resetLayout and then showDetailContact, because showDetailContact only
 * switches on the buttons a type needs and leaves the other buttons as they were.
 */
public class ContactDetailActivity extends BaseActivity {

    /**
     * These values are stored in callType so that the permission callback can tell which call was
     * tapped: 0 is a free call and 1 is a call out.
     */
    private static final int CALL_FREE_FLAG = 0;
    private static final int CALL_OUT_FLAG = 1;
    /**
     * Holds the key read from the "id" extra. onResume tries it first as a contact ID, then as a
     * message ID, and then asks the server for it.
     */
    private String id = null;
    private WalaImageView mAvatar;
    private TextView mUserName;
    private TextView mEditName;
    private TextView mPhoneNumber;
    private TextView mInvite;
    private TextView mSMSFree;
    private TextView mSMSOut = null;
    private TextView mCallFree;
    private TextView mCallOut;
    private TextView mAddContact;
    private TextView mBlock;
    private TextView mUnblock;
    private TextView mDelete;
    /**
     * Holds the contact now shown, which onResume and the block, unblock and get-contact handlers
     * replace. callOut and callFree read this field, while the click listeners use the contact
     * that was passed to showDetailContact when they were set.
     */
    private Contact contact = null;
    /**
     * Set only in onResume, and only when no local contact matches id.
     */
    private Message message = null;
    /**
     * Keeps the last requested call kind across the asynchronous permission request.
     */
    private int callType = 0;
    /**
     * Request code that onRequestPermissionsResult must match before it places a call.
     */
    private final int REQUEST_CALL_PERMISSION = 26;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail);
        setTitle(R.string.contact_detail);
        // Without extras there is no ID to show, so the screen closes at once.
        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        if (extras != null || extras.containsKey("id")) {
            id = extras.getString("id");
        }

        // A missing or empty ID closes the screen before any view is bound. Calling finish inside
        // onCreate makes the system skip onStart and onResume, so those never run with a null id.
        if (id == null || TextUtils.isEmpty(id) || id.length() <= 0) {
            AppLog.tagApp().detailError("Detail Contact: id null");
            finish();
            return;

        }

        mAvatar = (WalaImageView) findViewById(R.id.avatar);
        mUserName = (TextView) findViewById(R.id.name);
        mEditName = (TextView) findViewById(R.id.name_edit);
        mPhoneNumber = (TextView) findViewById(R.id.phone);

        mCallFree = (TextView) findViewById(R.id.call_free);
        mSMSFree = (TextView) findViewById(R.id.sms);
        mCallOut = (TextView) findViewById(R.id.call_out);
        mSMSOut = (TextView) findViewById(R.id.sms_out);

        mInvite = (TextView) findViewById(R.id.invite);
        mAddContact = (TextView) findViewById(R.id.add_contact);
        mBlock = (TextView) findViewById(R.id.block);
        mUnblock = (TextView) findViewById(R.id.unblock);
        mDelete = (TextView) findViewById(R.id.delete);
        // Hides every action button so that only the ones showDetailContact switches on will
        // appear. The edit-name view is not part of this reset; every type branch of
        // showDetailContact sets it.
        resetLayout();
        // Closing here also keeps onResume from running, since onResume calls
        // SqlDatabaseManager.getInstance() directly.
        if (SqlDatabaseManager.getInstance() == null) {
            AppLog.tagApp().detailError("SqlDatabaseManager.getInstance() null");
            finish();
        }

    }

    /**
     * Turns on the actions for each contact type. VCONTACT gets free chat, free call, call out,
     * delete and rename. PCONTACT gets invite, SMS out, call out, delete and rename. VT_USER gets
     * free chat, free call, call out and add. NONE_VT_USER gets invite, SMS out, call out and add.
     * Buttons a branch does not mention keep their earlier visibility.
     */
    private void showDetailContact(final Contact contact) {
        AppLog.tagApp().detailError("Name: " + contact.getName() + " " + contact.getType().name());
        if (contact.getType() == Contact.Type.VCONTACT) {
            mSMSFree.setVisibility(View.VISIBLE);
            mCallFree.setVisibility(View.VISIBLE);
            mCallOut.setVisibility(View.VISIBLE);
            mDelete.setVisibility(View.VISIBLE);
            mAddContact.setVisibility(View.GONE);
            mEditName.setVisibility(View.VISIBLE);
        } else if (contact.getType() == Contact.Type.PCONTACT) {
            mInvite.setVisibility(View.VISIBLE);
            mSMSOut.setVisibility(View.VISIBLE);
            mCallOut.setVisibility(View.VISIBLE);
            mDelete.setVisibility(View.VISIBLE);
            mAddContact.setVisibility(View.GONE);
            mEditName.setVisibility(View.VISIBLE);
        } else if (contact.getType() == Contact.Type.VT_USER) {
            mSMSFree.setVisibility(View.VISIBLE);
            mCallFree.setVisibility(View.VISIBLE);
            mCallOut.setVisibility(View.VISIBLE);
            mAddContact.setVisibility(View.VISIBLE);
            mEditName.setVisibility(View.GONE);
            mDelete.setVisibility(View.GONE);
        } else if (contact.getType() == Contact.Type.NONE_VT_USER) {
            mInvite.setVisibility(View.VISIBLE);
            mSMSOut.setVisibility(View.VISIBLE);
            mCallOut.setVisibility(View.VISIBLE);
            mAddContact.setVisibility(View.VISIBLE);
            mEditName.setVisibility(View.GONE);
            mDelete.setVisibility(View.GONE);

        }

        // With no avatar URI, the screen shows an avatar generated from the name, or from the
        // phone number when the name is null.
        if (StringUtils.isEmpty(contact.getAvatar())) {
            String avt = contact.getName() != null ? contact.getName()
                    : contact.getTel();
            mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(avt));
        } else {
            mAvatar.setImageURI(contact.getAvatar());
        }
        mUserName.setText(contact.getName());
        // Adds a plus sign for display only. callOut and callFree pass the same plus-prefixed form
        // as their display string, next to the raw number.
        mPhoneNumber.setText("+" + contact.getTel());

        // A true getBlock shows Unblock and a false one shows Block, so exactly one of the two is
        // visible afterwards.
        if (contact.getBlock()) {
            showUnBlockButton();
        } else {
            showBlockButton();
        }

        // Listeners are set again on each redraw and capture the contact given to this call, so
        // after an event redraws the screen they act on the new contact object.
        mEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextDialog.init(getString(R.string.username), null, new OnEditDialogAction() {
                    @Override
                    public void onEdited(String name) {
                        // Trims the ends and then collapses inner runs of whitespace to one space.
                        // For example, "  Ann   Lee " becomes "Ann Lee", 7 characters, before the
                        // length check against Constants.MAX_COUNT_INPUT_NAME.
                        String temp = CharMatcher.WHITESPACE.trimFrom(name);
                        temp = CharMatcher.WHITESPACE.collapseFrom(temp, ' ');
                        if (TextUtils.isEmpty(temp)) {
                            showSnackBar(R.string.error_no_input);
                            return;
                        }
                        if (temp.length() > Constants.MAX_COUNT_INPUT_NAME) {
                            showSnackBar(getString(R.string.error_string_too_long, Constants.MAX_COUNT_INPUT_NAME));
                            return;
                        }
                        if (!Utils.isName(temp)) {
                            showSnackBar(R.string.error_string_special_characters);
                            return;
                        }

                        // The rename is keyed by phone number. Its result arrives as an
                        // UpdateContactEvent in updateViewSubscriber, which redraws the screen and
                        // reports success or failure.
                        new UpdateContactOperation(contact.getTel(), temp).fire();

                    }

                    @Override
                    public void onCancel() {

                    }

                }, Constants.MAX_COUNT_INPUT_NAME).show(getSupportFragmentManager(), "name-detail-contact");
            }
        });
        mInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invite, chat, call and add all use the same guard order. isBlocked shows
                // chat_block_with_friend first, then getBlock shows chat_block_with_me, and the
                // action goes ahead only when neither flag is set.
                if (contact.isBlocked()) {
                    showSnackBar(getString(R.string.chat_block_with_friend));
                } else if (contact.getBlock()) {
                    showSnackBar(getString(R.string.chat_block_with_me));
                } else {
                    new InviteContactOperation(contact.getTel()).fire();
                }

            }
        });
        // Free chat and SMS out both go through showChat, so they get the same block checks and
        // open the same chat.
        mSMSFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChat(contact);
            }
        });
        mSMSOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChat(contact);

            }
        });

        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskConfirmDialog.init(getString(R.string.delete_contact, contact.getName()), new OnConfirmDialogAction() {
                    @Override
                    public void onAccept() {
                        // The operation is created before the progress dialog so that cancelling
                        // the dialog can stop it. A successful removal sends a RemoveContactEvent,
                        // and removeContactSubscriber then closes this screen.
                        final RemoveContactOperation removeContactOperation = new RemoveContactOperation(contact.getTel());

                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (null != removeContactOperation) removeContactOperation.stop();
                            }
                        });
                        removeContactOperation.fire();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show(getSupportFragmentManager(), "ConfirmDeleteContact");
            }
        });

        mBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskConfirmDialog.init(getString(R.string.block_contact, contact.getName()), new OnConfirmDialogAction() {
                    @Override
                    public void onAccept() {
                        // The block result comes back through blockOrUnBlockContactSubscriber,
                        // which replaces the field contact and redraws the screen, and the redraw
                        // swaps Block for Unblock when getBlock is set.
                        final BlockContactOperation blockContactOperation = new BlockContactOperation(contact.getTel());

                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        blockContactOperation.fire();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(getSupportFragmentManager(), "ConfirmBlockContact");
            }
        });

        mUnblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unblocking needs the stored block key, so with an empty key the tap does nothing
                // and no dialog opens.
                if (StringUtils.isEmpty(contact.getKeyBlock())) {
                    return;
                }
                AskConfirmDialog.init(getString(R.string.un_block_contact, contact.getName()), new OnConfirmDialogAction() {
                    @Override
                    public void onAccept() {
                        // The two-argument constructor sends the block key with the phone number.
                        // The key is decoded from its stored string form into a byte string first.
                        final BlockContactOperation unBlockContactOperation = new BlockContactOperation(contact.getTel(), ByteStringUtils.walaDecodeToByteString(contact.getKeyBlock()));
                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (null != unBlockContactOperation) unBlockContactOperation.stop();
                            }
                        });
                        unBlockContactOperation.fire();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(getSupportFragmentManager(), "ConfirmUnBlockContact");
            }
        });

        // Both call buttons pass their flag to requesCallPermission, and callFree or callOut
        // places the actual call once permission allows.
        mCallFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requesCallPermission(CALL_FREE_FLAG);
            }
        });
        mCallOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requesCallPermission(CALL_OUT_FLAG);

            }
        });

        mAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact.isBlocked()) {
                    showSnackBar(getString(R.string.chat_block_with_friend));
                } else if (contact.getBlock()) {
                    showSnackBar(getString(R.string.chat_block_with_me));

                } else {
                    // Adds the contact by phone number and current name. addContactSubscriber
                    // redraws from the returned contact on success, or reports failure when that
                    // contact is null.
                    final AddContactOperation addContactOperation = new AddContactOperation(contact.getTel(), contact.getName());

                    showProgressDialog(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (null != addContactOperation) {
                                addContactOperation.stop();
                            }
                        }
                    });
                    addContactOperation.fire();
                }
            }
        });
    }

    /**
     * From Android M on, this asks for audio recording and external storage read and write, and
     * leaves the call to onRequestPermissionsResult. On older versions permissions are granted at
     * install time, so the call is placed at once.
     */
    private void requesCallPermission(int type) {
        // Stored before the request, because the permission result callback has no other way to
        // learn which call was tapped.
        callType = type;
        AppLog.tagApp().detailError("requesCallPermission: " + type);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppLog.tagApp().detailError("requesCallPermission: " + type + "----> request");
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CALL_PERMISSION);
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
     * Calls out to the field contact, passing the raw number plus a plus-prefixed copy for
     * display. A null contact posts a system-error snack bar on the app bus instead of calling.
     */
    private void callOut() {
        AppLog.tagApp().e("CALLLLLL + ContactDetail: " + callType + "----> callout");
        if (contact == null) {
            AppBusManager.instance().post(new SnackBarEvent(R.string.system_error));
        } else if (contact.isBlocked()) {
            showSnackBar(getString(R.string.chat_block_with_friend));
        } else if (contact.getBlock()) {
            showSnackBar(getString(R.string.chat_block_with_me));
        } else {
            CallManager.getInstance().callOut(contact.getTel(),
                    "+" + contact.getTel(), getSupportFragmentManager());
        }
    }

    /**
     * Uses the same null and block checks as callOut, but places the call through
     * CallManager.callFree.
     */
    private void callFree() {
        AppLog.tagApp().e("CALLLLLL + ContactDetail: " + callType + "----> callFree");
        if (contact == null) {
            AppBusManager.instance().post(new SnackBarEvent(R.string.system_error));
        } else if (contact.isBlocked()) {
            showSnackBar(getString(R.string.chat_block_with_friend));
        } else if (contact.getBlock()) {
            showSnackBar(getString(R.string.chat_block_with_me));
        } else {
            CallManager.getInstance().callFree(contact.getTel(),
                    "+" + contact.getTel(), getSupportFragmentManager());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first lookup treats id as a contact ID. On a hit the screen runs resetLayout and
        // redraws, since onResume runs again each time the screen comes back.
        contact = SqlDatabaseManager.getInstance().getContact(id);
        if (contact == null) {
            // With no contact found, id is read as a message ID. The message data is cast to
            // ContactMessage, and only the first card in its list is used.
            message = SqlDatabaseManager.getInstance().getMessage(id);
            if (message != null) {
                ContactMessage contactMessage = (ContactMessage) message.getData();
                if (contactMessage != null && contactMessage.getContactList().size() > 0) {
                    BusinessContact businessContact = contactMessage.getContactList().get(0);
                    // A card whose contact is already saved locally is shown from the database.
                    // Otherwise a Contact is built from the card and typed VT_USER or NONE_VT_USER
                    // by isViettalkUser, so it shows Add instead of Delete and rename.
                    contact = SqlDatabaseManager.getInstance().getContact(businessContact.getContactID());
                    if (contact != null) {
                        showDetailContact(contact);
                    } else {
                        contact = new Contact(businessContact.getContactID());
                        contact.setName(businessContact.getName());
                        contact.setAvatar(businessContact.getAvatar());
                        contact.setTel(businessContact.getTel());
                        if (businessContact.isViettalkUser()) {
                            contact.setType(Contact.Type.VT_USER);
                        } else {
                            contact.setType(Contact.Type.NONE_VT_USER);

                        }
                        showDetailContact(contact);
                    }

                } else {
                    AppLog.tagApp().detailError("ContactMessage null");
                    showSnackBar(R.string.system_error);
                }
            } else {
                // When neither local source matches, the contact is fetched from the server using
                // an empty first argument and this id. The result lands in getContactSubscriber,
                // which shows it, or closes the screen when the contact is null.
                final GetContactOperation getContactOperation = new GetContactOperation("", id);
                showProgressDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (null != getContactOperation) getContactOperation.stop();
                    }
                });
                getContactOperation.fire();
            }
        } else {
            resetLayout();
            showDetailContact(contact);

        }


    }

    @Override
    public void onStop() {
        // Every subscriber registered in onStart is unregistered here, so no event reaches this
        // screen while it is stopped.
        AppBusManager.getInstance().unregister(removeContactSubscriber);
        AppBusManager.getInstance().unregister(createChatSubcriber);
        AppBusManager.getInstance().unregister(updateViewSubscriber);
        AppBusManager.getInstance().unregister(blockOrUnBlockContactSubscriber);
        AppBusManager.getInstance().unregister(getContactSubscriber);
        AppBusManager.getInstance().unregister(addContactSubscriber);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop rather than done in onCreate, so each subscriber is
        // registered once per start.
        AppBusManager.getInstance().register(removeContactSubscriber);
        AppBusManager.getInstance().register(createChatSubcriber);
        AppBusManager.getInstance().register(updateViewSubscriber);
        AppBusManager.getInstance().register(blockOrUnBlockContactSubscriber);
        AppBusManager.getInstance().register(getContactSubscriber);
        AppBusManager.getInstance().register(addContactSubscriber);

    }

    /**
     * Hides all nine action views; the edit-name view and the avatar and text fields are left
     * alone.
     */
    private void resetLayout() {
        mInvite.setVisibility(View.GONE);
        mSMSFree.setVisibility(View.GONE);
        mSMSOut.setVisibility(View.GONE);
        mCallFree.setVisibility(View.GONE);
        mCallOut.setVisibility(View.GONE);
        mAddContact.setVisibility(View.GONE);
        mBlock.setVisibility(View.GONE);
        mUnblock.setVisibility(View.GONE);
        mDelete.setVisibility(View.GONE);
    }

    /**
     * Uses the contact passed in rather than the field, with the same guard order as the other
     * actions.
     */
    private void showChat(Contact contact) {
        if (contact.isBlocked()) {
            showSnackBar(getString(R.string.chat_block_with_friend));
        } else if (contact.getBlock()) {
            showSnackBar(getString(R.string.chat_block_with_me));
        } else {
            ChatManager.showChat(ContactDetailActivity.this, contact);
        }
    }

    private void showBlockButton() {
        mBlock.setVisibility(View.VISIBLE);
        mUnblock.setVisibility(View.GONE);
    }

    private void showUnBlockButton() {
        mUnblock.setVisibility(View.VISIBLE);
        mBlock.setVisibility(View.GONE);
    }

    /**
     * Both handlers replace the field contact with the one in the event and redraw fully, so the
     * buttons and listeners follow the new block state.
     */
    private final BlockOrUnBlockContactSubscriber blockOrUnBlockContactSubscriber = new BlockOrUnBlockContactSubscriber() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBlockContact(BlockContactEvent blockEvent) {
            contact = blockEvent.getContact();
            resetLayout();
            showDetailContact(blockEvent.getContact());
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUnBlockContact(UnBlockContactEvent unBlockContactEvent) {
            contact = unBlockContactEvent.getContact();
            resetLayout();
            showDetailContact(unBlockContactEvent.getContact());
        }
    };


    /**
     * Any RemoveContactEvent received while the screen is started closes it, whichever contact the
     * event carries.
     */
    private final RemoveContactSubscriber removeContactSubscriber = new RemoveContactSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRemoveContact(RemoveContactEvent removeContactEvent) {
            finish();
        }
    };

    /**
     * Redraws from the returned contact and reports success. A null contact means the rename
     * failed, and the screen is left as it was.
     */
    public final UpdateViewSubscriber updateViewSubscriber = new UpdateViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateContactView(UpdateContactEvent updateContactEvent) {
            if (updateContactEvent.getContact() != null) {
                resetLayout();
                showDetailContact(updateContactEvent.getContact());
                showSnackBar(R.string.update_contact_success);


            } else {
                showSnackBar(R.string.update_contact_fail);
            }

        }
    };

    private final CreateChatSubcriber createChatSubcriber = new CreateChatSubcriber() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onCreatePeerChat(CreatePeerChatEvent createPeerChatEvent) {
            // 1008: the phone number was rejected as invalid
            if (createPeerChatEvent.getType() == 1008) {
                showSnackBar(R.string.telInvalid);

            } else {
                // Any other type closes this screen, stores the new chat in ChatManager and opens
                // ChatActivity to show it.
                finish();
                ChatManager.getInstance().setChat(createPeerChatEvent.getChat());
                ViewManager.getInstance().showPage(ChatActivity.class);
            }
        }
    };


    private final AddContactSubscriber addContactSubscriber = new AddContactSubscriber() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAddContact(AddContactEvent addContactEvent) {

            // Takes the same success and failure path as the rename handler, but with the
            // add-contact messages.
            if (addContactEvent.getContact() != null) {
                resetLayout();
                showDetailContact(addContactEvent.getContact());
                showSnackBar(R.string.add_contact_success);


            } else {
                showSnackBar(R.string.add_contact_fail);
            }


        }
    };


    /**
     * Receives the server fetch started in onResume, then stores and shows the contact. A null
     * event or null contact closes the screen because nothing is left to display.
     */
    private GetContactSubscriber getContactSubscriber = new GetContactSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onGetContact(GetContactEvent getContactEvent) {
            if (getContactEvent != null && getContactEvent.getContact() != null) {
                contact = getContactEvent.getContact();
                showDetailContact(getContactEvent.getContact());


            } else {
                AppLog.tagApp().detailError("contact null");
                finish();
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, RECORD_AUDIO, is checked. For example, with audio granted and
        // storage denied the call is still placed, while with audio denied no call is placed and
        // no message is shown.
        if (requestCode == REQUEST_CALL_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (callType == CALL_FREE_FLAG) {
                callFree();
            } else if (callType == CALL_OUT_FLAG) {
                callOut();
            }
        }
    }
}
