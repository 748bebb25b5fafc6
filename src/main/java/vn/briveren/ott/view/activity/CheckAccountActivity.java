/*
 * Lets the user enter a phone number, pick a country and a display language, then asks the server
 * whether that account exists. The activity only hosts CheckAccountFragment as its whole content
 * and owns the bus subscriber that receives the reply. The fragment normalizes the number with
 * libphonenumber, stores it in SessionManager, and fires CheckAccountOperation or
 * CheckAccountBy3GOperation behind a cancelable progress dialog. onCheckAccountReply then either
 * moves to the screen named by the event or offers to set a password. Country and prefix come back
 * from CountryCodeActivity and are kept in AppPrefManager, from which onActivityCreated reloads
 * them.
 */
package vn.briveren.ott.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.operation.profile.CheckAccountBy3GOperation;
import vn.briveren.ott.operation.profile.CheckAccountOperation;
import vn.briveren.ott.pubsub.event.CheckAccountReplyEvent;
import vn.briveren.ott.pubsub.subscriber.CheckAccountReplySubscriber;
import vn.briveren.ott.utils.KeyboardDetectSize;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.OnItemSelected;
import vn.briveren.ott.utils.dialog.SingleChoiceDialog;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.ToastUtils;

/*
 * check account activity
 * in this screen, the input phone number is sent to the server to check the account
 */
public class CheckAccountActivity extends BaseActivity {
    /**
     * Shown when the account has no password and the login is not by 3G. Its single button opens
     * ForgetPasswordActivity through ViewManager, and dismissing the dialog any other way leaves
     * the user on this screen.
     */
    private void showDialogUpdatePassword() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.str_check_account_update_password_noti))
                .setNegativeButton(getString(R.string.str_check_account_update_password), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewManager.getInstance().showPage(ForgetPasswordActivity.class, true);
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    private final CheckAccountReplySubscriber checkAccountReplySubscriber = new CheckAccountReplySubscriber() {
        /**
         * @see CheckAccountOperation
         * result of the check account request:
         * if the account has a password, move to the page given by the event
         * else, for a non-3G login, show the update password dialog
         */
        @Override
        @Subscribe
        public void onCheckAccountReply(final CheckAccountReplyEvent event) {

            AppLog.tagApp().e("CHECKACC: nonPass " + event.isNonPassword());

            // Accounts that already have a password go straight to the screen the event names;
            // only password-less accounts reach the branch below.
            if (!event.isNonPassword()) {
                ViewManager.getInstance().showPage(event.getNextScreen());
            } else {
                if (!event.isLogin3GVinaPhone()) {
                    // Posts to the UI thread because the AlertDialog must be built and shown
                    // there, whatever thread the bus delivers the event on.
                    CheckAccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialogUpdatePassword();
                        }
                    });
                } else {
                    // A password-less account reached through the 3G login skips the password
                    // prompt and opens the next screen with the name carried by the event.
                    ViewManager.getInstance().showPage(event.getNextScreen(), event.getName());
                }
            }
        }
    };

    /**
     * in this method, we create the fragment as content
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content makes the fragment fill the window without a layout of
        // its own. On recreation a fresh fragment replaces the restored one, so the fragment's
        // fields start again from preferences.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, CheckAccountFragment.newInstance()).commit();
        setTitle(R.string.check_account);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered only in onDestroy, so the subscriber stays registered
        // while the activity is stopped.
        AppBusManager.getInstance().register(checkAccountReplySubscriber);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog still open from a pending request before the window goes
        // away.
        hideProgressDialog();
        AppBusManager.getInstance().unregister(checkAccountReplySubscriber);
        super.onDestroy();
    }

    public static class CheckAccountFragment extends BaseFragment implements View.OnClickListener {
        /**
         * Request code passed to startActivityForResult and checked in onActivityResult to
         * recognize the country picker's answer.
         */
        public static final int START_SELECT_COUNTRY_CODE = 0;
        private EditText mPhonePrefix = null;// it's show country code selected
        private EditText mPhoneNumber = null;
        private Button mContinue = null;// click this button, we will check
        private View mLanguage = null;
        private TextView mLanguageText = null;
        private TextView tvLogin3gVina;

        /**
         * Values stored under the "language" preference; updateLanguageSettingUI and the language
         * picker compare against them case-insensitively.
         */
        public static final String LANGUAGE_ENGLISH = "en";
        public static final String LANGUAGE_VIETNAMESE = "vi";

        /**
         * @see CheckAccountOperation
         */
        private CheckAccountOperation checkAccountOperation = null;
        /**
         * @see #verifyFormatAndRequest
         * iso2 (vn) and phone prefix (84) of the selected country
         */
        private String countryCode = "";
        private String phonePrefix = "";

        public CheckAccountFragment() {
        }

        public static Fragment newInstance() {
            CheckAccountFragment fragment = new CheckAccountFragment();
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.check_account, container, false);
            mPhonePrefix = (EditText) view.findViewById(R.id.phone_prefix);
            mPhoneNumber = (EditText) view.findViewById(R.id.phone_number);
            mContinue = (Button) view.findViewById(R.id.continue_);
            mLanguage = view.findViewById(R.id.check_account_language);
            mLanguageText = (TextView) view.findViewById(R.id.check_account_language_content);
            tvLogin3gVina = (TextView) view.findViewById(R.id.check_account_login_3g_vinaphone);
            tvLogin3gVina.setOnClickListener(this);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Defaults to prefix "84" and country "VN" when nothing has been picked yet.
            // onActivityResult writes the same keys, so a country chosen earlier is restored here.
            phonePrefix = AppPrefManager.getInstance().getString("phone_prefix", "84");
            countryCode = AppPrefManager.getInstance().getString("country_code", "VN");
            // Restores the last typed number, if any, and puts the cursor after its last character
            // so typing continues at the end.
            mPhoneNumber.setText(AppPrefManager.getInstance().getString("input_phone_number", ""));
            mPhoneNumber.setSelection(mPhoneNumber.getText().length());
            // Shows prefix and iso together, e.g. "84" and "VN" give "(+84) VN".
            mPhonePrefix.setText(String.format("(+%1$s) %2$s", phonePrefix, countryCode));
            // opens the country list; the chosen country comes back in onActivityResult
            mPhonePrefix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CountryCodeActivity.class);
                    // Passes the current iso so the picker can highlight that country and scroll
                    // to it.
                    intent.putExtra(CountryCodeActivity.COUNTRY_CODE, countryCode);
                    startActivityForResult(intent, START_SELECT_COUNTRY_CODE);
                }
            });
            //handle continue button, check it if it is blank?, check for phone format, request checkaccount
            mContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verifyFormatAndRequest(mPhoneNumber.getText().toString());
                }
            });
            // Sets the language label before the click handler is attached, so it reflects the
            // stored choice from the start.
            updateLanguageSettingUI();
            mLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SingleChoiceDialog.init(new String[]{getString(R.string.language_english), getString(R.string.language_vietnamese)}, new OnItemSelected() {
                        @Override
                        public void onSelected(String _value, int position) {

                            // Position follows the order of the two labels in the array above: 0
                            // is English, 1 is Vietnamese.
                            switch (position) {
                                case 0:
                                    // En language
                                    if (!AppPrefManager.getInstance().hasKey("language") || !LANGUAGE_ENGLISH.equalsIgnoreCase(AppPrefManager.getInstance().getString("language"))) {
                                        AppPrefManager.getInstance().setString("language", LANGUAGE_ENGLISH);
                                        updateLanguageSettingUI();
                                        // MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP
                                        // only when Utils.changeLocaleSetting returns true;
                                        // otherwise only the preference and the label change.
                                        if (Utils.changeLocaleSetting(getContext(), LANGUAGE_ENGLISH)) {
                                            Intent intent = new Intent(getContext(), MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }
                                    break;
                                case 1:
                                    //Vi languge
                                    if (!AppPrefManager.getInstance().hasKey("language") || !LANGUAGE_VIETNAMESE.equalsIgnoreCase(AppPrefManager.getInstance().getString("language"))) {
                                        AppPrefManager.getInstance().setString("language", LANGUAGE_VIETNAMESE);
                                        updateLanguageSettingUI();
                                        if (Utils.changeLocaleSetting(getContext(), LANGUAGE_VIETNAMESE)) {
                                            Intent intent = new Intent(getContext(), MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show(getFragmentManager(), "language");
                }
            });
            // Starts measuring the soft keyboard of this activity's window; see detectKeyBoardSize
            // for which sizes are kept.
            detectKeyBoardSize(getActivity().getWindow());
        }

        /**
         * Keeps the chosen country where onActivityCreated reads it and shows its prefix.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A canceled picker returns another result code and leaves the current country
            // untouched. Extras are read only for this request code together with RESULT_OK.
            if (requestCode == START_SELECT_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
                countryCode = data.getStringExtra("country_code");
                phonePrefix = data.getStringExtra("phone_prefix");
                // Keys match those read in onActivityCreated. country_name is stored as well,
                // although this screen only shows prefix and iso.
                AppPrefManager.getInstance().setString("country_code", countryCode).setString("phone_prefix", phonePrefix)
                        .setString("country_name", data.getStringExtra("country_name"));
                mPhonePrefix.setText(String.format("(+%1$s) %2$s", phonePrefix, countryCode));
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        /**
         * @param string it's phone number input into textfield in current screen
         * @return false if the country code or the phone number is empty, else true
         * @see #onActivityCreated
         */
        public boolean verifyFormatAndRequest(String string) {
            // The country is checked before the number, so when both are empty only the country
            // warning appears.
            if (TextUtils.isEmpty(countryCode)) {
                ToastUtils.showShortToast(getActivity(), R.string.empty_country_code_warning);
                return false;
            }
            if (TextUtils.isEmpty(string)) {
                ToastUtils.showShortToast(getActivity(), R.string.empty_input_phone_warning);
                return false;
            }

            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

            try {
                // Parses relative to the selected region and formats to E.164, e.g. input
                // "0912345678" with region "VN" becomes "+84912345678". A number typed with a
                // leading "+" keeps its own country code whatever region is selected.
                Phonenumber.PhoneNumber phone = phoneNumberUtil.parse(string, countryCode);
                phoneNumberUtil.getNumberType(phone);
                String phoneNumber = phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
                AppLog.tagApp().e("PHONENUMBEr: before " + phoneNumber);
                // The E.164 string then goes through Utils.formatPhoneNumberWithoutPlus, and that
                // result is what the session and the request carry.
                phoneNumber = Utils.formatPhoneNumberWithoutPlus(phoneNumber);
                // The session is updated before the connectivity check, so it holds this number
                // even when no request is sent.
                SessionManager.getInstance().setPhone(phoneNumber);
                SessionManager.getInstance().setInputPhone(mPhoneNumber.getText().toString());
                SessionManager.getInstance().setPhonePrefix(phonePrefix);
                SessionManager.getInstance().setCountryCode(countryCode);
                AppLog.tagApp().e("PHONENUMBEr: after" + phoneNumber);
                if (Utils.isInternetConnected(getContext())) {
                    // Each tap builds a new operation and overwrites the field, so the cancel
                    // listener below stops only the latest one.
                    checkAccountOperation = new CheckAccountOperation(phoneNumber);
                    // Canceling the progress dialog stops the running operation; the reply to a
                    // request that is not canceled is handled by the activity's
                    // onCheckAccountReply.
                    showProgressDialog(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (null != checkAccountOperation) {
                                checkAccountOperation.stop();
                            }
                        }
                    });
                    checkAccountOperation.fire();
                } else {
                    hideProgressDialog();
                    ToastUtils.showShortToast(getActivity(), R.string.netword_error);
                }
            } catch (NumberParseException e) {
                // An unparseable number shows a warning and sends nothing; the method still
                // returns true on this path.
                ToastUtils.showShortToast(getActivity(), R.string.unrecognize_phone_warning);
            }
            return true;
        }

        public void updateLanguageSettingUI() {
            // A stored "en" or "vi" shows that language's name, any other stored value shows the
            // select-language prompt, and no stored value shows the generic language label.
            if (AppPrefManager.getInstance().hasKey("language")) {
                String defaultLanguage = Locale.getDefault().getLanguage();
                //show language setting at UI
                String language = AppPrefManager.getInstance().getString("language", defaultLanguage);
                if (LANGUAGE_ENGLISH.equalsIgnoreCase(language)) {
                    mLanguageText.setText(getString(R.string.language_english));
                } else if (LANGUAGE_VIETNAMESE.equalsIgnoreCase(language)) {
                    mLanguageText.setText(getString(R.string.language_vietnamese));
                } else {
                    mLanguageText.setText(getString(R.string.select_language));
                }
            } else {
                mLanguageText.setText(getString(R.string.language));
            }
        }

        public void detectKeyBoardSize(Window window) {
            KeyboardDetectSize keyboardDetectSize = new KeyboardDetectSize(window, new KeyboardDetectSize.KeyboardSizeChange() {
                @Override
                public void onShowed(int keyboardSize) {
                    // The stored height changes only when the new size differs and is more than
                    // half the stored one. For example, with 600 stored a report of 250 is ignored
                    // and 700 replaces it; with 0 stored, any positive size is kept.
                    if (keyboardSize != AppResManager.getInstance().getKeyboardHeight()) {
                        if (keyboardSize > AppResManager.getInstance().getKeyboardHeight() / 2) {
                            AppResManager.getInstance().setKeyboardHeight(keyboardSize);
                        }
                    }
                }

                // Hiding the keyboard leaves the stored height unchanged.
                @Override
                public void onHidden(int keyboardSize) {
                }
            });
            keyboardDetectSize.detect();

        }

        @Override
        public void onClick(View view) {
            // Only the 3G login label is given this listener, in onCreateView.
            if (view.getId() == R.id.check_account_login_3g_vinaphone) {
                if (Utils.isInternetConnected(getContext())) {
                    // Needs no typed number and writes nothing to the session here. It is held in
                    // a final local so the cancel listener can stop this exact request.
                    final CheckAccountBy3GOperation checkAccountBy3GOperation = new CheckAccountBy3GOperation();
                    showProgressDialog(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (null != checkAccountBy3GOperation) {
                                checkAccountBy3GOperation.stop();
                            }
                        }
                    });
                    checkAccountBy3GOperation.fire();
                } else {
                    hideProgressDialog();
                    ToastUtils.showShortToast(getActivity(), R.string.netword_error);
                }
            }
        }
    }
}
