/*
 * Hosts one fragment where the user looks up a phone number and then adds it as a contact. Tapping
 * continue parses the typed text with libphonenumber, using VN as the default region, checks that
 * it is valid and turns it into E.164. That string then goes through
 * Utils.formatPhoneNumberWithoutPlus and a GetContactOperation is fired with it. The
 * GetContactEvent handler, run on the main thread, swaps the check frame for the result frame.
 * Tapping add fires an AddContactOperation, and its AddContactEvent closes the activity, opening
 * the detail page when a contact comes back. interPhoneNumber is the state the lookup and add
 * steps share, and add stays disabled until showContact has run.
 */
package vn.briveren.ott.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.operation.contact.AddContactOperation;
import vn.briveren.ott.operation.contact.GetContactOperation;
import vn.briveren.ott.operation.contact.InviteContactOperation;
import vn.briveren.ott.pubsub.event.AddContactEvent;
import vn.briveren.ott.pubsub.event.GetContactEvent;
import vn.briveren.ott.pubsub.subscriber.AddContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.GetContactSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ToastUtils;

/**
 * The Class AddContactActivity.
 */
public class AddContactActivity extends BaseActivity {

	/**
	 * The Class AddContactFragment.
	 */
	public static class AddContactFragment extends BaseFragment implements View.OnClickListener {

		/** The m add. */
		private Button mAdd;

		/** The m contact display name. */
		private EditText mContactDisplayName;

		/** The m contact phone number. */
		private EditText mContactPhoneNumber;

		/** The m contact status. */
		private TextView mContactStatus;

		/** The m phone number. */
		private EditText mPhoneNumber;

		/** The next. */
		private Button mContinue;

		/** The m check frame. */
		private View mCheckFrame;

		/** The m result frame. */
		private View mResultFrame;

		/** The phone number. */
		private String interPhoneNumber;

		/**
		 * The current lookup is kept in a field so the progress dialog's cancel listener can stop
		 * it; each continue tap replaces it.
		 */
		private GetContactOperation getContactOperation = null;

		/**
		 * The current add request is kept in a field so the progress dialog's cancel listener can
		 * stop it.
		 */
		private AddContactOperation addContactOperation = null;

		/**
		 * New instance.
		 *
		 * @return the fragment
		 */
		public static Fragment newInstance() {
			return new AddContactFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager attaches the returned view
			// itself.
			View root = inflater.inflate(R.layout.add_contact, container, false);
			mCheckFrame = root.findViewById(R.id.check_contact_area);
			mPhoneNumber = (EditText) root.findViewById(R.id.phone_number);
			mContinue = (Button) root.findViewById(R.id.done);
			mResultFrame = root.findViewById(R.id.contact_area);
			mContactStatus = (TextView) root.findViewById(R.id.contact_status);
			mContactDisplayName = (EditText) root.findViewById(R.id.contact_name);
			mContactPhoneNumber = (EditText) root.findViewById(R.id.contact_phone);
			mAdd = (Button) root.findViewById(R.id.add);
			return root;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Only the check frame is shown at first, and add stays disabled until a lookup result
			// enables it in showContact.
			mCheckFrame.setVisibility(View.VISIBLE);
			mResultFrame.setVisibility(View.GONE);
			mContinue.setOnClickListener(this);
			mAdd.setEnabled(false);
			mAdd.setOnClickListener(this);
			mPhoneNumber.setText("");
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.add) {
				if (TextUtils.isEmpty(mContactDisplayName.getText().toString())) {
					showSnackBar(R.string.full_name_empty);
					return;
				}
				// This is an exact string comparison, so it only catches the user's own number
				// when the profile tel is stored in the same format as interPhoneNumber.
				if (SessionManager.getInstance().getProfile().getTel().equals(interPhoneNumber)) {
					showSnackBar(R.string.can_not_add_my_self);
					return;
				}

				// The phone number comes from the last lookup, not from the editable contact phone
				// field, while the name is whatever the user has typed.
				addContactOperation = new AddContactOperation(interPhoneNumber,
						mContactDisplayName.getText().toString());
				showProgressDialog(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (addContactOperation != null) {
							addContactOperation.stop();
						}
					}
				});
				addContactOperation.fire();
			} else if (id == R.id.done) {
				String mobilePhone = mPhoneNumber.getText().toString();
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				// Empty input is rejected before parsing, so the parser never sees an empty
				// string.
				if (TextUtils.isEmpty(mPhoneNumber.getText().toString())) {
					showSnackBar(R.string.empty_input_phone_warning);
					return;
				}
				try {
					// With VN as the default region, a number typed without a leading + is read as
					// a national number; for example, 0912345678 parses to country code 84 and
					// national number 912345678, and E.164 formatting then gives +84912345678.
					Phonenumber.PhoneNumber number = phoneUtil.parse(mobilePhone, "VN");
					if (!phoneUtil.isValidNumber(number)) {
						// A number that parses but is not valid gets a toast, while text that
						// cannot be parsed at all gets a snack bar.
						ToastUtils.showShortToast(getActivity(), R.string.unrecognize_phone_warning);
						return;
					}
					interPhoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
					interPhoneNumber = Utils.formatPhoneNumberWithoutPlus(interPhoneNumber);
					getContactOperation = new GetContactOperation(interPhoneNumber, "");
					showProgressDialog(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (getContactOperation != null) {
								getContactOperation.stop();
							}
						}
					});
					getContactOperation.fire();
				} catch (NumberParseException e) {
					showSnackBar(R.string.unrecognize_phone_warning);
				}
			}
		}

		/**
		 * Shows the info of the looked-up contact.
		 *
		 * @param contact
		 *            the contact
		 */
		private void showContact(Contact contact) {
			// Once a result arrives the lookup input cannot be reached again, and the keyboard is
			// hidden for all three inputs.
			mCheckFrame.setVisibility(View.GONE);
			mResultFrame.setVisibility(View.VISIBLE);
			Utils.hideSoftKeyBoard(mPhoneNumber, getContext());
			Utils.hideSoftKeyBoard(mContactDisplayName, getContext());
			Utils.hideSoftKeyBoard(mContactPhoneNumber, getContext());

			if (contact != null) {
				// Add is enabled only for NONE_VT_USER and VT_USER; VCONTACT and PCONTACT leave it
				// in the disabled state set at startup.
				if (contact.getType() == Contact.Type.NONE_VT_USER || contact.getType() == Contact.Type.VT_USER)
					mAdd.setEnabled(true);
				mContactStatus.setVisibility(View.VISIBLE);
				// The joined text is shown for VT_USER and VCONTACT; every other type, including
				// PCONTACT and NONE_VT_USER, shows the not-joined text.
				if (contact.getType() == Contact.Type.VT_USER || contact.getType() == Contact.Type.VCONTACT) {
					mContactStatus.setText(R.string.contact_has_joined);
				} else
					mContactStatus.setText(R.string.contact_has_not_joined);
				mContactPhoneNumber.setText(contact.getTel());
				// The name is prefilled for VCONTACT, PCONTACT and VT_USER, so for NONE_VT_USER
				// the user must type one before add passes its empty-name check.
				if (contact.getType() == Contact.Type.VCONTACT || contact.getType() == Contact.Type.PCONTACT
						|| contact.getType() == Contact.Type.VT_USER) {
					mContactDisplayName.setText(contact.getName());
				}
				if (contact.getType() == Contact.Type.NONE_VT_USER) {
					showInvite(interPhoneNumber);
				}
			} else {
				// With no contact returned, the number can still be added under a name the user
				// types, and an invite is offered.
				mAdd.setEnabled(true);
				mContactStatus.setVisibility(View.GONE);
				mContactPhoneNumber.setText(interPhoneNumber);
				showInvite(interPhoneNumber);
			}

		}

		/**
		 * Asks for confirmation before inviting; accepting fires an InviteContactOperation for the
		 * given number, and cancelling does nothing.
		 */
		public void showInvite(final String interPhone) {
			AskConfirmDialog.init(getString(R.string.invite_not_in_pb), getString(R.string.invite),
					new OnConfirmDialogAction() {

						@Override
						public void onAccept() {
							InviteContactOperation inviteOp = new InviteContactOperation(interPhone);
							inviteOp.fire();
						}

						@Override
						public void onCancel() {
						}
					}).show(getChildFragmentManager(), "confirm-invite-phonebook");
		}

		/**
		 * Closes this screen before opening the detail page for the contact's id, so going back
		 * from the detail page does not return here.
		 */
		public void showDetail(Contact contact) {
			getActivity().finish();
			ViewManager.getInstance().showPage(ContactDetailActivity.class, contact.getId());
		}

		private final AddContactSubscriber addContactSubscriber = new AddContactSubscriber() {

			@Subscribe(threadMode = ThreadMode.MAIN)
			@Override
			public void onAddContact(AddContactEvent event) {
				// With a contact in the event the detail page opens; otherwise the activity just
				// closes.
				if (event.getContact() != null) {
					showDetail(event.getContact());
				} else {
					getActivity().finish();
				}
			}
		};

		private final GetContactSubscriber getContactSubscriber = new GetContactSubscriber() {

			@Subscribe(threadMode = ThreadMode.MAIN)
			@Override
			public void onGetContact(GetContactEvent event) {
				showContact(event.getContact());
			}

		};

		@Override
		public void onDestroy() {
			// Unregisters the two subscribers registered in onStart, so they keep receiving events
			// while the fragment is stopped.
			AppBusManager.getInstance().unregister(getContactSubscriber);
			AppBusManager.getInstance().unregister(addContactSubscriber);
			super.onDestroy();
		}

		@Override
		public void onStart() {
			super.onStart();
			AppBusManager.getInstance().register(getContactSubscriber);
			AppBusManager.getInstance().register(addContactSubscriber);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.add_contact_to_pb);

		Fragment fragment = AddContactFragment.newInstance();
		// The fragment replaces the activity's content view; the activity sets no layout of its
		// own.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up navigation reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}
}
