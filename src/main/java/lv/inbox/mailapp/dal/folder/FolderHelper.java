/*
 * Converts between folder table rows and Folder objects, and the two methods are not symmetric.
 * folderToContentValues leaves out _id and account, which FolderDataSource adds, while
 * cursorToFolder reads columns by position.
 */
package lv.inbox.mailapp.dal.folder;

import android.content.ContentValues;
import android.database.Cursor;

import lv.inbox.mailapp.rest.model.Folder;
import lv.inbox.mailapp.rest.model.FolderState;

public class FolderHelper {

    /**
     * Convert {@link android.database.Cursor} to {@link lv.inbox.mailapp.rest.model.Folder}
     */
    public static Folder cursorToFolder(Cursor cursor) {
        // _id
        long id = cursor.getInt(0);
        // Columns are read by index, so the cursor must follow FolderTable.ALL_COLUMNS order: _id,
        // account, name, fullname, unread, highestmodseq, uidvalidity.
        String account = cursor.getString(1);

        String name = cursor.getString(2);
        String fullName = cursor.getString(3);
        long unread = cursor.getLong(4);

        long hmodseq = cursor.getLong(5);
        long uidvalidity = cursor.getLong(6);

        // The highest modseq and uidvalidity come back wrapped in a FolderState, the same two
        // state fields that folderToContentValues writes.
        return new Folder(name, fullName, fullName, null, unread, new FolderState(hmodseq, uidvalidity));
    }

    /**
     * Convert {@link lv.inbox.mailapp.rest.model.Folder} to {@link android.content.ContentValues}
     */
    public static ContentValues folderToContentValues(Folder folder) {
        ContentValues values = new ContentValues();
        values.put(FolderTable.COLUMN_NAME, folder.getUntranslatedName());
        values.put(FolderTable.COLUMN_FULL_NAME, folder.getFullname());
        values.put(FolderTable.COLUMN_UNREAD, folder.getUnread());
        values.put(FolderTable.COLUMN_HIGHESTMODSEQ, folder.getState().highestmodseq);
        values.put(FolderTable.COLUMN_UIDVALIDITY, folder.getState().uidvalidity);

        return values;
    }
}
