/*
 * Defines the SQLite schema for cached message envelopes and for per-folder state, created
 * together and dropped together. Envelope rows are keyed by account, folder and msguid, and the
 * state table keeps at most one row per account and folder. onUpgrade discards both tables and
 * recreates them empty on any version change, so cached envelopes and folder state are lost and
 * must be fetched again.
 */
package lv.inbox.mailapp.dal.envelope;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EnvelopeTable {

    public static final String TABLE_NAME = "envelope";
    public static final String STATE_TABLE_NAME = "folder_state";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ACCOUNT = "account";
    public static final String COLUMN_FOLDER = "folder";
    public static final String COLUMN_MSGUID = "msguid";
    /**
     * 0 while only the msguid is known, 1 once the envelope itself was saved.
     */
    public static final String COLUMN_FILLED = "filled";
    public static final String COLUMN_SUBJECT = "subject";
    public static final String COLUMN_FROM = "froms";
    public static final String COLUMN_RECIEVED_DATE_TIME = "recieved_date_time";
    public static final String COLUMN_FLAGS = "flags";
    public static final String COLUMN_HAS_ATTACHMENTS = "has_attachments";
    public static final String COLUMN_INTERNAL_EMAIL = "internal_email";
    /**
     * 0 shown; STATE_HIDDEN once the user deleted it here and the server has not yet.
     */
    public static final String COLUMN_STATE = "state";
    /**
     * The value COLUMN_STATE takes for a hidden row. The column defaults to 0 for new rows.
     */
    public static final int STATE_HIDDEN = 4;

    /**
     * These two columns exist only in the folder_state table, not in envelope.
     */
    public static final String COLUMN_HIGHESTMODSEQ = "highestmodseq";
    public static final String COLUMN_UIDVALIDITY = "uidvalidity";

    /**
     * The UNIQUE constraint has no conflict clause, so SQLite's default ABORT makes a second
     * insert of the same account, folder and msguid fail instead of adding a duplicate row.
     */
    private static final String TABLE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + COLUMN_ID + " integer primary key, "
            + COLUMN_ACCOUNT + " text not null,"
            + COLUMN_FOLDER + " text not null,"
            + COLUMN_MSGUID + " integer not null,"
            + COLUMN_FILLED + " integer not null default 0,"
            + COLUMN_SUBJECT + " text,"
            + COLUMN_FROM + " text,"
            + COLUMN_RECIEVED_DATE_TIME + " text,"
            + COLUMN_FLAGS + " integer not null default 0,"
            + COLUMN_HAS_ATTACHMENTS + " integer not null default 0,"
            + COLUMN_INTERNAL_EMAIL + " integer not null default 0,"
            + COLUMN_STATE + " integer not null default 0,"
            + "UNIQUE(" + COLUMN_ACCOUNT + ", " + COLUMN_FOLDER + ", " + COLUMN_MSGUID + ")"
            + ");";

    /**
     * ON CONFLICT REPLACE means that inserting state for a folder that already has a row deletes
     * the old row and stores the new one. Writing state therefore needs no prior existence check,
     * and the row gets a new _id.
     */
    private static final String STATE_TABLE_CREATE = "create table "
            + STATE_TABLE_NAME
            + "("
            + COLUMN_ID + " integer primary key, "
            + COLUMN_ACCOUNT + " text not null,"
            + COLUMN_FOLDER + " text not null,"
            + COLUMN_HIGHESTMODSEQ + " integer not null,"
            + COLUMN_UIDVALIDITY + " integer not null,"
            + "UNIQUE(" + COLUMN_ACCOUNT + ", " + COLUMN_FOLDER + ") ON CONFLICT REPLACE "
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
        database.execSQL(STATE_TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(EnvelopeTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The drops run before onCreate because the create statements have no IF NOT EXISTS and
        // would fail on tables that already exist.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + STATE_TABLE_NAME);
        onCreate(database);
    }
}
