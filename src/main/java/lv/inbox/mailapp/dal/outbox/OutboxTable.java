/*
 * Defines the outbox's single SQLite table: one row per queued message, with the serialized
 * message in a blob and its summary fields beside it. Dates are integer columns holding epoch
 * milliseconds, and address lists are text. onUpgrade drops the table and creates it again, so
 * queued messages not yet sent are lost on a version change.
 */
package lv.inbox.mailapp.dal.outbox;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OutboxTable {

    public static final String TABLE_NAME = "outbox";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ACCOUNT = "account";
    public static final String COLUMN_ACTION = "action";
    /**
     * The Java-serialized message.
     */
    public static final String COLUMN_PAYLOAD = "payload";
    public static final String COLUMN_SUBJECT = "subject";
    public static final String COLUMN_TOS = "tos";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_TRY_COUNT = "try_count";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_LAST_ERROR = "last_error";
    public static final String COLUMN_SEND_ON = "send_on";
    public static final String COLUMN_FOLDER = "folder";
    public static final String COLUMN_MSGUID = "msguid";
    public static final String COLUMN_ATTACHMENT_NETWORK = "attachment_network";
    public static final String COLUMN_HAS_ATTACHMENTS = "has_attachments";
    public static final String COLUMN_FROM = "froms";

    /**
     * Only subject, tos, last_error, folder and froms may be null, so the writer must supply every
     * other column. msguid is not null even where folder is, so a message with no folder still
     * needs a number there.
     */
    private static final String TABLE_CREATE = "create table "
            + TABLE_NAME
            + "("
            + COLUMN_ID + " integer primary key, "
            + COLUMN_ACCOUNT + " text not null,"
            + COLUMN_ACTION + " integer not null,"
            + COLUMN_PAYLOAD + " blob not null,"
            + COLUMN_SUBJECT + " text,"
            + COLUMN_TOS + " text,"
            + COLUMN_CREATED + " integer not null,"
            + COLUMN_TRY_COUNT + " integer not null,"
            + COLUMN_STATUS + " integer not null,"
            + COLUMN_LAST_ERROR + " text,"
            + COLUMN_SEND_ON + " integer not null,"
            + COLUMN_FOLDER + " text,"
            + COLUMN_MSGUID + " integer not null,"
            + COLUMN_ATTACHMENT_NETWORK + " integer not null,"
            + COLUMN_HAS_ATTACHMENTS + " integer not null,"
            + COLUMN_FROM + " text"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(OutboxTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
