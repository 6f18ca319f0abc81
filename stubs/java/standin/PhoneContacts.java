package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stand-in for the phone's contacts: the device's contacts provider (authority
 * com.android.contacts), registered with Robolectric by Device.install(). It answers the two
 * queries the app makes: the contacts (Contacts.CONTENT_URI: _ID, DISPLAY_NAME, HAS_PHONE_NUMBER)
 * and a contact's phone numbers (Phone.CONTENT_URI with "contact_id=?"). The contacts are the
 * "contact|name|number..." lines of /standin/wallet-data.txt; a contact's _ID is its place in
 * that list, from 1.
 */
public class PhoneContacts extends ContentProvider {
	private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER};
	private static final String[] PHONE_COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.NUMBER};

	private final List<Object[]> contacts = new ArrayList<>();
	private final List<Object[]> phones = new ArrayList<>();

	@Override
	public boolean onCreate() {
		try (InputStream in = PhoneContacts.class.getResourceAsStream("/standin/wallet-data.txt")) {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null; ) {
				String[] f = line.trim().split("\\|");
				if (!f[0].equals("contact")) continue;
				long id = contacts.size() + 1;
				contacts.add(new Object[] {id, f[1], f.length > 2 ? 1 : 0});
				for (int i = 2; i < f.length; i++) {
					phones.add(new Object[] {phones.size() + 1L, id, f[i]});
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("/standin/wallet-data.txt can't be read", e);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.equals(Contacts.CONTENT_URI) && selection == null) {
			return rows(projection, CONTACT_COLUMNS, contacts, null);
		}
		if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + "=?").equals(selection)) {
			return rows(projection, PHONE_COLUMNS, phones, args[0]);
		}
		throw new UnsupportedOperationException("The contacts stand-in can't answer " + uri + " where " + selection);
	}

	/** The rows (all, or those of one contact) with the asked columns. */
	private static Cursor rows(String[] projection, String[] columns, List<Object[]> rows, String contactId) {
		String[] asked = projection != null ? projection : columns;
		MatrixCursor cursor = new MatrixCursor(asked);
		for (Object[] row : rows) {
			if (contactId != null && !contactId.equals(String.valueOf(row[1]))) continue;
			Object[] values = new Object[asked.length];
			for (int i = 0; i < asked.length; i++) {
				values[i] = row[Arrays.asList(columns).indexOf(asked[i])];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
