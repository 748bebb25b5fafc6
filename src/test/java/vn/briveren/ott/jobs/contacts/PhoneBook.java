/*
 * Stands in for the system contacts provider once install registers it under the contacts
 * authority. query answers two shapes. On the contacts list URI it gives one row per stored pair:
 * the pair's index as _ID, the name, and "1" for has-phone. Any other URI returns a single number
 * row, picked by parsing the first selection argument as that index. So the app's phone lookup
 * must pass the contact id as its first argument.
 */
package vn.briveren.ott.jobs.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The phone's own contacts, as the system's contacts provider serves them to the app. */
public class PhoneBook extends ContentProvider {

	/**
	 * Static, so the pairs outlive each provider instance and each test until install clears them.
	 */
	static final List<String[]> people = new ArrayList<>(); // name, number

	/** Registers the provider under the contacts authority with these (name, number) pairs. */
	static void install(String... nameThenNumber) {
		people.clear();
		// Pairs are read two at a time. An odd count of arguments throws on the last index + 1.
		for (int i = 0; i < nameThenNumber.length; i += 2) {
			people.add(new String[]{nameThenNumber[i], nameThenNumber[i + 1]});
		}
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
			for (int i = 0; i < people.size(); i++) {
				// The row's id is its list index as a string, the key the second query branch
				// parses back.
				c.addRow(new Object[]{String.valueOf(i), people.get(i)[0], "1"});
			}
			return c;
		}
		MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
		// An id beyond the list, or a non-numeric argument, throws instead of returning an empty
		// cursor.
		c.addRow(new Object[]{people.get(Integer.parseInt(args[0]))[1]});
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
