package lv.inbox.mailapp.dal.contact.thirdparty;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import lv.inbox.mailapp.R;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.v2.sync.contacts.UpdatedContactSetDataSource;

/**
 * Per account, the ids of raw contacts of other accounts that are still to be imported into the
 * account (see {@link ContactSyncSupportProviderClient}). The account is the uri's account_name;
 * an insert records an item_id (once: one marked done is not pending again), a query lists the
 * pending ids, a delete whose selection is an id marks it done.
 */
public class ContactSyncSupportContentProvider extends ContentProvider {

    private static final String ACCOUNT_NAME = "account_name";
    private static final String ITEM_ID = "item_id";

    public static Uri uri(Context context, String accountName) {
        return Uri.parse("content://" + context.getString(R.string.contentAuthorityContactSupport)).buildUpon()
                .appendQueryParameter(ACCOUNT_NAME, accountName)
                .build();
    }

    private UpdatedContactSetDataSource dataSource() {
        return new UpdatedContactSetDataSource(getContext());
    }

    private Account account(Uri uri) {
        return new Account(uri.getQueryParameter(ACCOUNT_NAME), new AppConf(getContext()).getAccountType());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { ITEM_ID });
        for (long id : dataSource().findNewByAccount(account(uri))) {
            cursor.addRow(new Object[] { id });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        dataSource().add(values.getAsLong(ITEM_ID), account(uri));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        dataSource().setDone(account(uri), Long.parseLong(selection));
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
