/*
 * Tracks per-account item ids held by the app's contact sync-support content provider.
 * findNewByAccount queries the provider with the account name as a query parameter. If that yields
 * nothing, it retries with an extra "1" path segment and returns the distinct ids as an array. add
 * inserts an item_id row and setDone deletes one, both through the URI from
 * ContactSyncSupportContentProvider.uri. Each public method acquires its own provider client and
 * releases it in a finally block, so only the ContentResolver is shared between calls.
 */
package lv.inbox.mailapp.dal.contact.thirdparty;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import lv.inbox.mailapp.R;

public class ContactSyncSupportProviderClient {

    private static final String TAG = ContactSyncSupportProviderClient.class.getSimpleName();
    private final Context context;
    /**
     * Taken once in the constructor and reused by every acquireContentProviderClient call below.
     */
    private ContentResolver contentResolver;

    public ContactSyncSupportProviderClient(Context context) {
        super();
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /**
     * Ids come back in HashSet iteration order, not query order. The array is empty when no
     * provider matches the authority or both queries add nothing. Query failures are swallowed
     * inside queryAndCollect, so they also surface as an empty or shorter result rather than an
     * exception.
     */
    public long[] findNewByAccount(Account account) throws RemoteException {
        // Use a Set to ensure uniqueness of IDs
        Set<Long> uniqueIds = new HashSet<>();

        ContentProviderClient client = null;
        try {
            String providerAuthority = context.getString(R.string.contentAuthorityContactSupport);
            // acquireContentProviderClient returns null when no provider is registered for the
            // authority; that case is only logged and leads to an empty array.
            client = contentResolver.acquireContentProviderClient(providerAuthority);
            if (client != null) {
                String accountName = account.name;

                // First try the URI with the account_name query parameter instead of a path
                Uri phoneContactsUri = Uri.parse("content://" + providerAuthority).buildUpon()
                        .appendQueryParameter("account_name", accountName)
                        .build();

                Log.d(TAG, "findNewByAccount: Trying URI: " + phoneContactsUri);
                queryAndCollect(client, phoneContactsUri, uniqueIds);

                // The fallback query runs only when the first one added no ids, whether it
                // returned zero rows, a null cursor or failed. A non-empty first result means the
                // path form is never queried.
                if (uniqueIds.isEmpty()) {
                    // If nothing found, try the older format
                    Uri oldFormatUri = Uri.parse("content://" + providerAuthority).buildUpon()
                            .appendPath("1")
                            .appendQueryParameter("account_name", accountName)
                            .build();

                    Log.d(TAG, "findNewByAccount: Trying old URI: " + oldFormatUri);
                    queryAndCollect(client, oldFormatUri, uniqueIds);
                }
            } else {
                Log.w(TAG, "findNewByAccount: Null client for " + providerAuthority);
            }
        } finally {
            // Releasing in finally frees the client whether the queries succeed or throw; the null
            // check covers the branch where acquisition failed.
            if (client != null) {
                client.release();
            }
        }

        // Convert the Set to the required long[] array
        long[] result = new long[uniqueIds.size()];
        // Unboxes each Long into the primitive array; for example a set holding 7 and 3 gives a
        // two-element array in set order.
        int index = 0;
        for (Long id : uniqueIds) {
            result[index++] = id;
        }

        return result;
    }

    /**
     * Takes the long in column 0 of each row, since the projection is null. Any exception is
     * logged and dropped, so callers only see fewer ids. The logged count is the size of the
     * shared set, which includes ids from earlier queries.
     */
    private void queryAndCollect(ContentProviderClient client, Uri uri, Set<Long> resultSet) {
        Cursor cursor = null;
        try {
            cursor = client.query(uri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resultSet.add(cursor.getLong(0));
                }
                Log.d(TAG, "queryAndCollect: Found " + resultSet.size() + " unique rows so far");
            } else {
                Log.w(TAG, "queryAndCollect: Cursor is null for " + uri);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryAndCollect: Error querying " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds the _ID of each raw contact whose ACCOUNT_TYPE differs from the app's own account type.
     * In SQL, rows with a null account type do not satisfy "!= ?" and are left out. Errors are
     * logged and swallowed.
     */
    private void readPhoneContacts(Set<Long> resultSet) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.ACCOUNT_TYPE
                            + " != ?",
                    new String[]{context.getString(R.string.accountType)},
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    resultSet.add(cursor.getLong(0));
                }
                Log.d(TAG, "readPhoneContacts: Added phone contacts (excluding inbox), total now = " + resultSet.size());
            }
        } catch (Exception e) {
            Log.e(TAG, "readPhoneContacts: Error reading phone contacts", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts one row with item_id set to the id under the account's provider URI; a
     * RemoteException from insert propagates after the client is released.
     */
    public void add(long id, Account account) throws RemoteException {
        ContentProviderClient client = null;
        try {
            client = contentResolver.acquireContentProviderClient(
                    context.getString(R.string.contentAuthorityContactSupport)
            );
            ContentValues contentValues = new ContentValues();
            contentValues.put("item_id", id);
            client.insert(ContactSyncSupportContentProvider.uri(context, account.name), contentValues);
        } finally {
            if (client != null) {
                client.release();
            }
        }
    }

    /**
     * Deletes under the account's URI, passing the id as decimal text in the selection argument
     * (42 becomes "42") with an empty argument array.
     */
    public void setDone(Account account, long id) throws RemoteException {
        ContentProviderClient client = null;
        try {
            client = contentResolver.acquireContentProviderClient(
                    context.getString(R.string.contentAuthorityContactSupport));
            ContentValues values = new ContentValues();
            values.put("item_id", id);
            client.delete(
                    ContactSyncSupportContentProvider.uri(context, account.name),
                    Long.toString(id),
                    new String[] {});
        } finally {
            if (client != null) {
                client.release();
            }
        }
    }
}
