/*
 * Defines the SQLite folder table: its name, its column names, the full projection, and the create
 * and upgrade steps run on the database. A full name can appear only once per account, and an
 * insert that conflicts replaces the existing row.
 */
package lv.inbox.mailapp.dal.folder;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FolderTable {

    public static final String TABLE_NAME = "folder";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ACCOUNT = "account";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_FULL_NAME = "fullname";
    public static final String COLUMN_UNREAD = "unread";
    public static final String COLUMN_HIGHESTMODSEQ = "highestmodseq";
    public static final String COLUMN_UIDVALIDITY = "uidvalidity";

    /**
     * The order matters, because FolderHelper.cursorToFolder reads columns by these positions.
     */
    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_ACCOUNT, COLUMN_NAME,
        COLUMN_FULL_NAME, COLUMN_UNREAD, COLUMN_HIGHESTMODSEQ, COLUMN_UIDVALIDITY};

    // Database creation sql statement
    private static final String TABLE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + COLUMN_ID + " integer primary key, "
            + COLUMN_ACCOUNT + " text not null,"
            + COLUMN_NAME + " text not null,"
            + COLUMN_FULL_NAME + " text not null,"
            + COLUMN_UNREAD + " integer not null,"
            + COLUMN_HIGHESTMODSEQ + " integer not null,"
            + COLUMN_UIDVALIDITY + " integer not null,"
            + "UNIQUE("+COLUMN_ACCOUNT+", "+COLUMN_FULL_NAME+") ON CONFLICT REPLACE "
            + ");";

    /**
     * With the UNIQUE clause and ON CONFLICT REPLACE, inserting folder INBOX twice for one account
     * leaves a single row holding the later values.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(FolderTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // Any version change drops the table and recreates it empty; no folder data carries over,
        // so folders must be stored again.
        database.execSQL("DROP TABLE IF EXISTS " +
                TABLE_NAME);
        onCreate(database);
    }
}
