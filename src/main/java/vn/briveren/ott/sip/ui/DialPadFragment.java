/*
 * Builds a dial pad screen: a digits field fed by an on-screen keypad, a contact list narrowed as
 * the digits change, and a call button that starts a contact lookup and places the call once the
 * result arrives. Typing flows through the text watcher into the adapter's filter, and tapping a
 * contact copies its number into the field. Calling is split in two: call stores the formatted
 * number in mDialedNumber and fires the lookup. The bus subscriber, registered only between
 * onStart and onStop, then uses that field and clears it, and it ignores any result that comes
 * with no number pending.
 */
package vn.briveren.ott.sip.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.component.ContactManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.operation.contact.GetContactOperation;
import vn.briveren.ott.pubsub.event.GetContactEvent;
import vn.briveren.ott.pubsub.subscriber.GetContactSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.component.AppBusManager;

/**
 * Dial pad of DialPadActivity: typed digits filter the phone book by number (DialPadActivity's
 * ContactAdapter); the call button looks the number up on the server and then offers a free call
 * (app users) or a call out, the same way as the call list does.
 */
public class DialPadFragment extends BaseFragment {

    private EditText mDigits;
    private ListView mContacts;
    private DialPadActivity.ContactAdapter mAdapter;
    /**
     * Set by call and cleared by the subscriber after the call is placed; non-null means a lookup
     * is pending, and it is the number dialed when the lookup finds no contact.
     */
    private String mDialedNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad, container, false);
        mDigits = (EditText) view.findViewById(R.id.dial_pad_digits);
        // Keeps the soft keyboard from opening on focus, so input comes from the keypad while the
        // cursor still marks where keys insert.
        mDigits.setShowSoftInputOnFocus(false);
        mContacts = (ListView) view.findViewById(R.id.dial_pad_contacts);
        ((ViewGroup) view.findViewById(R.id.dial_pad_keypad)).addView(createKeypad(getContext(), mDigits));

        View delete = view.findViewById(R.id.dial_pad_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = mDigits.getText();
                // On an empty field the range would start at -1, so a click there does nothing.
                if (text.length() > 0) {
                    // Removes the last character, not the one before the cursor, e.g. "0912"
                    // becomes "091".
                    text.delete(text.length() - 1, text.length());
                }
            }
        });
        delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDigits.setText("");
                // Returning true consumes the long press so the click listener does not also
                // delete a character.
                return true;
            }
        });
        view.findViewById(R.id.dial_pad_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped; an all-space entry becomes empty and call
                // returns without doing anything.
                call(mDigits.getText().toString().trim());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a ContactManager no adapter is made, the list stays empty and the text watcher
        // skips filtering.
        if (ContactManager.getInstance() != null) {
            mAdapter = new DialPadActivity.ContactAdapter(getActivity(), ContactManager.getInstance().getContactList(), getFragmentManager());
            mContacts.setAdapter(mAdapter);
        }
        mContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions refer to the filtered rows, so the contact is taken from the adapter
                // rather than from the full list.
                Contact contact = (Contact) mAdapter.getItem(position);
                if (contact != null) {
                    mDigits.setText(contact.getTel());
                    // Moves the cursor to the end so keypad presses append after the copied
                    // number; the setText above also refilters the list by that number.
                    mDigits.setSelection(mDigits.length());
                }
            }
        });
        mDigits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mAdapter != null) {
                    // Each change filters by the whole current text, so a query always matches
                    // what is shown in the field.
                    mAdapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A lookup result that arrives while the fragment is stopped is not delivered here, and
        // mDialedNumber stays set until a later matching event.
        AppBusManager.getInstance().register(getContactSubscriber);
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(getContactSubscriber);
        super.onStop();
    }

    /**
     * The typed number in the account form (country code, no "+"), looked up before calling.
     */
    private void call(String typed) {
        if (TextUtils.isEmpty(typed)) {
            return;
        }
        // The country prefix is read from preferences, defaulting to "84", and tells the formatter
        // how to rewrite the typed number.
        String prefix = AppPrefManager.getInstance().getString("phone_prefix", "84");
        mDialedNumber = Utils.formatPhoneNumberWithoutCountry(typed, prefix);
        final GetContactOperation operation = new GetContactOperation(mDialedNumber, "");
        // Flags the lookup as a call request; the subscriber ignores results without this flag, so
        // lookups started elsewhere do not place calls.
        operation.setMakeCall(true);
        // Cancelling the progress dialog stops the running operation.
        showProgressDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                operation.stop();
            }
        });
        // The result comes back on the bus as a GetContactEvent and is handled by
        // getContactSubscriber.
        operation.fire();
    }

    private final GetContactSubscriber getContactSubscriber = new GetContactSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onGetContact(GetContactEvent event) {
            // Only a call-flagged result that arrives while a number is pending places a call.
            if (mDialedNumber == null || !event.isMakeCall()) {
                return;
            }
            Contact contact = event.getContact();
            if (contact != null) {
                // VCONTACT and VT_USER count as app users, which is passed as the last argument;
                // every other type gets false.
                boolean appUser = contact.getType() == Contact.Type.VCONTACT || contact.getType() == Contact.Type.VT_USER;
                // The number from the contact is used both bare and with "+" in front, e.g.
                // "84912345678" and "+84912345678".
                CallManager.getInstance().outGoingCall(contact.getTel(), "+" + contact.getTel(), getFragmentManager(), appUser);
            } else {
                // With no contact found, the formatted number from call is dialed as a non-app
                // call.
                CallManager.getInstance().outGoingCall(mDialedNumber, "+" + mDialedNumber, getFragmentManager(), false);
            }
            // Clearing it makes any later call-flagged event for the same lookup do nothing.
            mDialedNumber = null;
        }
    };

    /**
     * A 4 x 3 phone keypad whose keys append to target; a long press on 0 types "+".
     */
    static View createKeypad(Context context, final EditText target) {
        // Keys are laid out three to a row in this order, giving rows 1-2-3, 4-5-6, 7-8-9 and
        // *-0-#.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
        LinearLayout keypad = new LinearLayout(context);
        keypad.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Indexes 0, 3, 6 and 9 each open a new row, so row is already set before the first
            // addView.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                // Zero height with weight 1 shares the keypad's height equally among the four
                // rows.
                keypad.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            final String key = keys[i];
            Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
            button.setText(key);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inserts at the cursor; getSelectionEnd is -1 when the field has no
                    // selection, and then the key goes at the end of the text.
                    target.getText().insert(target.getSelectionEnd() < 0 ? target.length() : target.getSelectionEnd(), key);
                }
            });
            // Returning true from the long press below keeps the click from also typing a 0 after
            // the "+".
            if ("0".equals(key)) {
                button.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        target.getText().insert(target.getSelectionEnd() < 0 ? target.length() : target.getSelectionEnd(), "+");
                        return true;
                    }
                });
            }
            // Zero width with weight 1 splits each row into three equal columns.
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        return keypad;
    }
}
