/*
 * Reads the device address book through ContentResolver and turns every phone number of every
 * contact into its own PhoneContact, so a contact with two numbers yields two entries. It first
 * queries the contacts table. For each row whose has-phone-number value is positive, it runs a
 * second query on the phone table filtered by that contact's id. Each number is stripped of
 * whitespace, separators and dashes, then formatted with the saved country prefix. Null is
 * returned only when the first query throws; otherwise the result is a possibly empty list.
 */
package vn.briveren.ott.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.common.base.CharMatcher;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.utils.Utils;

public class PhoneContactList extends ArrayList<PhoneContact> {

    public PhoneContactList() {
    }

    /**
     * When the contacts query throws, for example without permission to read contacts, this
     * returns null rather than an empty list.
     */
    public static PhoneContactList retrieveContacts(ContentResolver contentResolver) {
        PhoneContactList phoneContactList = new PhoneContactList();

        String contactId;
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

        Cursor cursor = null;

        try {
            cursor = contentResolver.query(CONTENT_URI, null, null, null, null);

        } catch (Exception e) {
            AppLog.tagApp().d("Error load contact Phone Book " + e.getMessage());
            return null;
        }

        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String name;
                contactId = cursor.getString(cursor.getColumnIndex(_ID));
                name = cursor.getString(cursor.getColumnIndex(NAME));
                // The prefix comes from preferences under "phone_prefix" with "84" as the default,
                // and it is read again for each contact row.
                String prefix = AppPrefManager.getInstance().getString("phone_prefix", "84");

                // The column value is read as a string and parsed. Rows with 0 skip the phone
                // query entirely.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));
                if (hasPhoneNumber > 0) {

                    // The "?" placeholder is bound to contactId, limiting the phone rows to this
                    // contact.
                    Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[]{contactId}, null);

                    try {
                        while (phoneCursor.moveToNext()) {
                            String tel = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));

                            // Removing Whitespaces
                            String phone = CharMatcher.WHITESPACE.removeFrom(tel);
                            // Removing any separators
                            phone = PhoneNumberUtils.stripSeparators(phone);
                            // Removing dashes
                            phone = CharMatcher.is('-').removeFrom(phone);

                            // Numbers that end up empty after stripping, such as a value made only
                            // of spaces and dashes, are dropped.
                            if (phone.length() > 0) {

                                // A nameless contact takes its first stripped number as its name,
                                // and that name stays for its later numbers because it is no
                                // longer empty.
                                if (TextUtils.isEmpty(name))
                                    name = phone;

                                PhoneContact phoneContact = new PhoneContact();
                                phoneContact.setName(name);
                                // Formatting runs after the name fallback, so a nameless entry's
                                // name shows the stripped but unformatted number.
                                phone = Utils.formatPhoneNumberWithoutCountry(phone, prefix);
                                phoneContact.setTel(phone);
                                phoneContactList.add(phoneContact);

                                AppLog.tagApp().d("Add: " + phoneContactList.size() + " / All: " + cursor.getCount());
                            }
                        }

                    } catch (NullPointerException e) {
                        // A NullPointerException in the loop is printed and ends this contact's
                        // numbers; entries added before it remain in the list.
                        e.printStackTrace();
                    }

                    if (phoneCursor != null) {
                        phoneCursor.close();
                    }
                }
            }
        }

        // The outer cursor is closed only after every row has been processed.
        if (null != cursor) {
            cursor.close();
        }

        AppLog.tagApp().d("Phone Book Size: " + phoneContactList.size());
        return phoneContactList;
    }
}
