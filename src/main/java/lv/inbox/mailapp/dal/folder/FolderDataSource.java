/*
 * Reads and writes the folder rows of one account through the app's content provider, filtering
 * every query and write by the account name stored in each row. FolderHelper converts folders to
 * and from rows. Because account and full name are unique together in the table, inserting a
 * folder that is already stored replaces its row. addAll, updateFolder and clear(true) call
 * notifyChange on the folder list URI so observers and cursor loaders reload; clear() and
 * deleteFolder do not.
 */
package lv.inbox.mailapp.dal.folder;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import lv.inbox.mailapp.dal.InboxContentUriResolver;
import lv.inbox.mailapp.rest.model.Folder;
import lv.inbox.mailapp.util.AppConf;

public class FolderDataSource {
    private static final String TAG = FolderDataSource.class.getName();

    private Context context;
    private ContentResolver contentResolver;
    private Account account;
    private AppConf appConf;

    /**
     * All three arguments are required; the account fixes which rows every later query and write
     * touches.
     */
    public FolderDataSource(Context context, Account account, AppConf appConf) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (appConf == null) {
            throw new IllegalArgumentException("appConf cannot be null");
        }

        this.context = context;
        this.account = account;
        this.appConf = appConf;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Remove all data in table by given account, without notification
     *
     * @return amount of rows deleted
     */
    public int clear() {
        return this.clear(false);
    }

    /**
     * Remove all data in table by given account
     *
     * @param notify whether to notify {@link android.database.ContentObserver} about change
     * @return amount of rows deleted
     */
    public int clear(boolean notify) {
        // Deletes only rows whose account column equals this account's name, leaving other
        // accounts' folders in place.
        int rowsDeleted = contentResolver.delete(
                InboxContentUriResolver.getFolderListUri(appConf),
                FolderTable.COLUMN_ACCOUNT + " = ?",
                new String[] { this.account.name }
        );

        if (notify) {
            contentResolver.notifyChange(InboxContentUriResolver.getFolderListUri(appConf), null, false);
        }

        return rowsDeleted;
    }

    /**
     * Add all given folders to DB.
     */
    public void addAll(Folder[] folders) {
        // Each folder is inserted on its own. A folder already stored for this account is replaced
        // rather than duplicated, and the single notifyChange after the loop makes observers
        // reload once per call, even for an empty array.
        for (Folder f: folders) {
            ContentValues values = FolderHelper.folderToContentValues(f);
            values.put(FolderTable.COLUMN_ACCOUNT, account.name);
            contentResolver.insert(InboxContentUriResolver.getFolderListUri(appConf), values);
        }
        contentResolver.notifyChange(InboxContentUriResolver.getFolderListUri(appConf), null, false);
    }

    public long getUnreadCount(String folder) {
        // Looks the folder up by full name, not by short name.
        Cursor cursor = this.contentResolver.query(InboxContentUriResolver.getFolderListUri(appConf),
                new String[]{FolderTable.COLUMN_UNREAD},
                FolderTable.COLUMN_ACCOUNT + " = ? AND " +
                        FolderTable.COLUMN_FULL_NAME + " = ?",
                new String[]{this.account.name, folder}, null);

        try {
            cursor.moveToFirst();
            // Returns -1 when this account has no folder with that full name, so callers can tell
            // an unknown folder from one with zero unread.
            if (cursor.getCount() < 1) {
                return -1L;
            } else {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Update the stored row of the given folder for this account
     *
     * @param folder folder whose data will be put to DB.
     */
    public void updateFolder(Folder folder) {
        ContentValues values = FolderHelper.folderToContentValues(folder);
        values.put(FolderTable.COLUMN_ACCOUNT, account.name);
        // Rows are matched by account and the folder's full name; if none matches, nothing is
        // written, since update never inserts.
        contentResolver.update(InboxContentUriResolver.getFolderListUri(appConf), values,
                FolderTable.COLUMN_ACCOUNT + " = ? AND " +
                        FolderTable.COLUMN_FULL_NAME + " = ?",
                new String[] { account.name, folder.getFullname() });
        contentResolver.notifyChange(InboxContentUriResolver.getFolderListUri(appConf), null, false);
    }

    /**
     * Return all {@link lv.inbox.mailapp.rest.model.Folder}s of this account as cursor
     *
     * @return {@link android.support.v4.content.CursorLoader} for {@link lv.inbox.mailapp.rest.model.Folder}s
     */
    public CursorLoader getCursorLoader() {
        // The projection is FolderTable.ALL_COLUMNS, so rows from this loader can be passed to
        // FolderHelper.cursorToFolder.
        return new CursorLoader(context,
                InboxContentUriResolver.getFolderListUri(appConf),
                FolderTable.ALL_COLUMNS,
                FolderTable.COLUMN_ACCOUNT + "= ?",
                new String[] { this.account.name },
                FolderTable.COLUMN_ID + " ASC");
    }

    public CursorLoader getCursorLoaderWithSkipFolder(String folder) {
        // With a null folder every folder is returned. Otherwise both the given folder and
        // SPECIAL/outbox are left out by full name, so skipping INBOX also hides the outbox.
        if (folder == null) {
            return getCursorLoader();
        } else {
            return new CursorLoader(context,
                    InboxContentUriResolver.getFolderListUri(appConf),
                    FolderTable.ALL_COLUMNS,
                    FolderTable.COLUMN_ACCOUNT + "= ? AND " +
                            FolderTable.COLUMN_FULL_NAME + " <> ? AND " +
                            FolderTable.COLUMN_FULL_NAME + " <> ?",
                    new String[] { this.account.name, folder, "SPECIAL/outbox" },
                    FolderTable.COLUMN_ID + " ASC");
        }
    }

    public int deleteFolder(String folder) {
        // Unlike the other lookups, this one matches the short name column, and it sends no change
        // notification.
        return this.contentResolver.delete(InboxContentUriResolver.getFolderListUri(appConf),
                FolderTable.COLUMN_NAME + " = ? AND " +
                        FolderTable.COLUMN_ACCOUNT + " = ?",
                new String[]{folder, this.account.name}
        );
    }

    public Folder getFolderByName(String folderName) {
        Cursor cursor = this.contentResolver.query(InboxContentUriResolver.getFolderListUri(appConf),
                FolderTable.ALL_COLUMNS,
                FolderTable.COLUMN_ACCOUNT + " = ? AND " +
                        FolderTable.COLUMN_FULL_NAME + " = ?",
                new String[]{this.account.name, folderName}, null);
        try {
            // Returns null when no row matches; otherwise the row arrives in the ALL_COLUMNS order
            // that cursorToFolder reads.
            cursor.moveToFirst();
            if (cursor.getCount() < 1) {
                return null;
            } else {
                cursor.moveToFirst();
                return FolderHelper.cursorToFolder(cursor);
            }
        } finally {
            cursor.close();
        }
    }
}
