/*
 * Stores outgoing messages in the outbox table and counts or deletes them per account. add
 * flattens an OutboxItem into columns: the payload is Java-serialized into a blob, address arrays
 * become comma-separated encoded strings, and dates become epoch milliseconds. As in the op log,
 * every instance shares one process-wide Helper, which is recreated when outbox.db disappears from
 * disk, and rows are told apart only by account name.
 */
package lv.inbox.mailapp.dal.outbox;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import lv.inbox.v2.message.model.InternetAddress;

/**
 * The legacy outbox: messages queued to be sent, in "outbox.db".
 */
public class OutboxDataSource {

    public static final String DATABASE_NAME = "outbox.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * One helper, so one connection, for all data sources of the application.
     */
    private static class Helper extends SQLiteOpenHelper {
        private static Helper instance;
        private final Context context;

        /**
         * Synchronized so that two threads cannot open competing helpers. The previous helper is
         * closed before it is replaced, and databases already obtained from it close with it.
         */
        static synchronized Helper get(Context context) {
            Context application = context.getApplicationContext();
            // A new one also when the database file was deleted (BaseApplication drops outbox.db).
            if (instance == null || instance.context != application
                    || !application.getDatabasePath(DATABASE_NAME).exists()) {
                if (instance != null) instance.close();
                instance = new Helper(application);
            }
            return instance;
        }

        private Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            OutboxTable.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            OutboxTable.onUpgrade(db, oldVersion, newVersion);
        }
    }

    private final SQLiteOpenHelper helper;

    public OutboxDataSource(Context context) {
        this.helper = Helper.get(context);
    }

    /**
     * Stores a new item; its id is ignored.
     *
     * @return the stored item's id
     */
    public long add(OutboxItem item) {
        // COLUMN_ID is not put, so SQLite assigns the row id that insertOrThrow returns. A failed
        // insert throws SQLException instead of returning -1.
        ContentValues values = new ContentValues();
        values.put(OutboxTable.COLUMN_ACCOUNT, item.accountName);
        values.put(OutboxTable.COLUMN_ACTION, item.action);
        values.put(OutboxTable.COLUMN_PAYLOAD, serialize(item.payload));
        values.put(OutboxTable.COLUMN_SUBJECT, item.subject);
        values.put(OutboxTable.COLUMN_TOS, join(item.tos));
        // created and sendOn must not be null, because getTime is called on them. They are stored
        // as milliseconds since the epoch.
        values.put(OutboxTable.COLUMN_CREATED, item.created.getTime());
        values.put(OutboxTable.COLUMN_TRY_COUNT, item.tryCount);
        values.put(OutboxTable.COLUMN_STATUS, item.status);
        values.put(OutboxTable.COLUMN_LAST_ERROR, item.lastError);
        values.put(OutboxTable.COLUMN_SEND_ON, item.sendOn.getTime());
        values.put(OutboxTable.COLUMN_FOLDER, item.folder);
        values.put(OutboxTable.COLUMN_MSGUID, item.msguid);
        values.put(OutboxTable.COLUMN_ATTACHMENT_NETWORK, item.attachmentNetwork);
        values.put(OutboxTable.COLUMN_HAS_ATTACHMENTS, item.hasAttachments ? 1 : 0);
        values.put(OutboxTable.COLUMN_FROM, join(item.from));
        return helper.getWritableDatabase().insertOrThrow(OutboxTable.TABLE_NAME, null, values);
    }

    /**
     * How many items the account has in the outbox.
     */
    public int size(Account account) {
        // queryNumEntries counts in SQL and returns a long, which is narrowed here to int.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), OutboxTable.TABLE_NAME,
                OutboxTable.COLUMN_ACCOUNT + " = ?", new String[] { account.name });
    }

    /**
     * @return how many items were deleted
     */
    public int deleteByAccount(String accountName) {
        return helper.getWritableDatabase().delete(OutboxTable.TABLE_NAME,
                OutboxTable.COLUMN_ACCOUNT + " = ?", new String[] { accountName });
    }

    /**
     * Any IOException, including NotSerializableException for a payload whose object graph holds a
     * non-serializable object, becomes an IllegalArgumentException. add therefore fails before it
     * touches the database.
     */
    private static byte[] serialize(Object payload) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(payload);
        } catch (IOException e) {
            throw new IllegalArgumentException("Outbox payload cannot be serialized", e);
        }
        return bytes.toByteArray();
    }

    /**
     * A null array gives a null column and an empty array gives an empty string. Two addresses a
     * and b give "a, b", each in the form toEncodedString returns.
     */
    private static String join(InternetAddress[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (InternetAddress address : addresses) {
            if (joined.length() > 0) joined.append(", ");
            joined.append(address.toEncodedString());
        }
        return joined.toString();
    }
}
