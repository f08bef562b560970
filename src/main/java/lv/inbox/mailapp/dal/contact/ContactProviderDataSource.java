/*
 * Reads email contacts from the Android contacts provider for address autocomplete and contact
 * picking. A search matches a substring of the display name or address, first within the
 * configured account and, if nothing matches, again across that account plus the listed device,
 * SIM and Google account types. Each result is copied into an in-memory cursor with repeated
 * addresses dropped. cursorToContact turns a row of such a cursor into a Contact, and
 * getContactFromIntent builds one from a picked contact's URI.
 */
package lv.inbox.mailapp.dal.contact;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lv.inbox.mailapp.rest.model.Contact;

public class ContactProviderDataSource implements ContactDataSource {

    private static final String TAG = ContactProviderDataSource.class.getName();

    /**
     * Positions in PROJECTION (2 is display_name, 4 is the address); getContactFromIntent reads
     * columns by these numbers, so they must change with PROJECTION.
     */
    protected static final int NAME_INDEX = 2;
    protected static final int EMAIL_INDEX  = 4;

    /**
     * This order is also the row layout that distinctContactCursor writes; data_sync1 is read back
     * as the contact's remote id.
     */
    private static final String[] PROJECTION =
            new String[] {
                    ContactsContract.Data._ID,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    "display_name",
                    ContactsContract.CommonDataKinds.Email.STARRED,
                    ContactsContract.CommonDataKinds.Email.DATA,
                    "data_sync1"
            };

    private Context context;
    private Account account;

    public ContactProviderDataSource(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    @Override
    public String[] getAutocompleteUiBindings() {
        return new String[] { "display_name", ContactsContract.CommonDataKinds.Email.DATA };
    }

    /**
     * Keeps only the first row for each address, comparing case-sensitively; since input is sorted
     * by name, rows (Ann, a@x), (Bob, a@x), (Bob, b@x) give (Ann, a@x), (Bob, b@x). The input
     * cursor must be non-null and is closed here; the caller owns the returned cursor.
     */
    private Cursor distinctContactCursor(Cursor cursor) {
        Set<String> emails = new HashSet<>();

        MatrixCursor matrixCursor = new MatrixCursor(PROJECTION);

        while (!cursor.isClosed() && cursor.moveToNext()) {
            int _id = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));
            int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
            // data_sync1 is read as an int here, while cursorToContact later reads it as a long.
            int syncId = cursor.getInt(cursor.getColumnIndex("data_sync1"));
            int nameIndex = cursor.getColumnIndex("display_name");
            int starredIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.STARRED);
            String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            String name = cursor.getString(nameIndex);
            int starred = cursor.getInt(starredIndex);
            if (!emails.contains(email)) {
                emails.add(email);
                matrixCursor.addRow(new Object[] { _id, contactId, name, starred, email, syncId });
            }
        }
        cursor.close();

        // Leaves the cursor positioned before the first row, so a caller's moveToNext loop starts
        // with row one.
        if (matrixCursor.getCount() > 0) {
            matrixCursor.moveToFirst();
            matrixCursor.moveToPrevious();
        }

        return matrixCursor;
    }

    @Override
    public Cursor findByNameOrEmail(String query) {
        // User text is bound through ?, and '%' || ? || '%' wraps it into a substring pattern, so
        // "ann" matches "Joanna"; results are sorted by name, then address, ignoring case.
        Cursor contactResult = distinctContactCursor(context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                PROJECTION,
                "(" + "display_name" + " LIKE '%' || ? || '%' "
                        + " OR " + ContactsContract.CommonDataKinds.Email.DATA + " LIKE '%' || ? || '%') AND "
                        + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND "
                        + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?",
                new String[] { query, query, account.type, account.name },
                "display_name" + " COLLATE NOCASE ASC, "
                        + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE ASC"
        ));

        // Zero rows falls through to the wider search.
        if (contactResult != null && contactResult.getCount() != 0) {
            return contactResult;
        }

        if (contactResult != null) {
            contactResult.close();
        }

        return findByNameOrEmailAllAccounts(query);
    }

    /**
     * Same match and sort, widened to rows with no account type or one of the listed account types
     * besides this account.
     */
    private Cursor findByNameOrEmailAllAccounts(String query) {
        Cursor cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                PROJECTION,
                "(" + "display_name" + " LIKE '%' || ? || '%' "
                        + " OR " + ContactsContract.CommonDataKinds.Email.DATA + " LIKE '%' || ? || '%') AND ("
                        + "(" + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? "
                        + " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?) "
                        + "OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NULL "
                        + " OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = 'phone' "
                        + " OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = 'com.google' "
                        + " OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = 'vnd.sec.contact.sim'" + ")",
                new String[] { query, query, account.type, account.name },
                "display_name" + " COLLATE NOCASE ASC, "
                        + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE ASC");

        Cursor cursor1 = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                PROJECTION,
                null, null,
                null);
        if (cursor1 != null) {
            cursor1.close();
        }

        return distinctContactCursor(cursor);
    }

    @Override
    public void addAll(Contact[] contacts) throws RemoteException, OperationApplicationException {}

    @Override
    public void addIfNotExists(Contact contact) {}

    @Override
    public void clear() {
        context.getContentResolver().delete(
                ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?",
                new String[] { account.type, account.name }
        );
    }

    @Override
    public void expire() {}

    @Override
    public boolean isExpired() { return false; }

    @Override
    public Contact cursorToContact(Cursor cursor) {
        int syncId = cursor.getColumnIndex("data_sync1");
        int nameIndex = cursor.getColumnIndex("display_name");
        int starredIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.STARRED);
        int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

        String remoteId = Long.toString(cursor.getLong(syncId));
        String email = cursor.getString(emailIndex);
        String name = cursor.getString(nameIndex);
        int starred = cursor.getInt(starredIndex);

        if (email != null && name != null) {
            // An address without '@' is used whole as its local part.
            String emailLocal = email.substring(0, email.indexOf('@') >= 0 ? email.indexOf('@') : email.length());
            String plainEmail = emailLocal.replace(".", "").replace("_", "").replace("-", "").toLowerCase();
            String plainName = name.replace(" ", "").replace("_", "").replace("-", "").toLowerCase();

            if (!emailLocal.equals(name) && plainEmail.equals(plainName) && emailLocal.contains(".")) {
                name = emailLocal;
            }
        }

        return new Contact(remoteId, name, email, Integer.toString(starred));
    }

    /**
     * The last path segment of the intent's data URI is matched against CONTACT_ID. Returns the
     * first address and the first non-null name, falling back to that address; returns null when
     * there is no cursor, no address or any exception, such as a missing data URI.
     */
    public Contact getContactFromIntent(final Intent intent) {
        List<String> emails = new ArrayList<>();
        Cursor cursor = null;
        try {
            String lookupKey = intent.getData().getLastPathSegment();
            cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                    new String[] {lookupKey}, null);
            if (cursor == null) {
                return null;
            }

            String displayName = null;
            while (cursor.moveToNext()) {
                String email = cursor.getString(EMAIL_INDEX);
                if (email != null) {
                    emails.add(email);
                }
                if (displayName == null) {
                    displayName = cursor.getString(NAME_INDEX);
                }
            }
            // Returning here still runs the finally block, so the cursor is closed on every path.
            if (emails.size() == 0) return null;

            if (displayName == null) {
                displayName = emails.get(0);
            }

            return new Contact(
                    null,
                    displayName,
                    emails.get(0),
                    null
            );
        } catch (Exception e) {
            Log.e(TAG, "Failed to get email data", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}
