/*
 * Defines the op log's single SQLite table: one row per logged action, with its account, action
 * code, JSON payload and failure count. onUpgrade drops the table and creates it again, so logged
 * actions that have not been applied are lost on a version change.
 */
package lv.inbox.mailapp.dal.oplog;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OpLogTable {

    public static final String TABLE_NAME = "oplog";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ACCOUNT = "account";
    public static final String COLUMN_ACTION_CODE = "action_code";
    public static final String COLUMN_ACTION = "action";
    /**
     * How many times applying the action to the server failed.
     */
    public static final String COLUMN_FAILURES = "failures";

    /**
     * _id as integer primary key aliases SQLite's rowid, so inserts get ids without naming them.
     * failures defaults to 0, so inserts need not set it either.
     */
    private static final String TABLE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + COLUMN_ID + " integer primary key, "
            + COLUMN_ACCOUNT + " text not null,"
            + COLUMN_ACTION_CODE + " integer not null,"
            + COLUMN_ACTION + " text not null,"
            + COLUMN_FAILURES + " integer not null default 0"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(OpLogTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
