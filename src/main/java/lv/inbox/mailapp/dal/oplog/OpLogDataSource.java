/*
 * Records a user's offline changes to one account's messages as rows in the op log, and hands them
 * back to be applied. Each write builds one of the OpLogHelper action objects, serializes it to
 * JSON and inserts it with its action code and the account name. A sync reads getUnappliedActions,
 * then calls removeAction when an action succeeds or failAction when it fails, which leaves the
 * row to be read again next time. Every instance, for every account, shares one process-wide
 * Helper, so rows are separated only by the account column.
 */
package lv.inbox.mailapp.dal.oplog;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lv.inbox.mailapp.rest.model.EnvelopeKey;
import lv.inbox.mailapp.util.AppConf;

/**
 * The changes a user made to one account's messages here, kept in "oplog.db" until the mail sync
 * has applied them to the server (see MailSyncAdapter.syncToServer).
 */
public class OpLogDataSource {

    public static final String DATABASE_NAME = "oplog.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * One helper, so one connection, for all data sources of the application.
     */
    private static class Helper extends SQLiteOpenHelper {
        private static Helper instance;
        private final Context context;

        /**
         * Synchronized so concurrent callers cannot both build a helper. A new helper is made,
         * after closing the old one, when none exists, when a different application context is
         * passed, or when oplog.db is missing on disk, so the next database call creates the file
         * and table again.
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
            OpLogTable.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            OpLogTable.onUpgrade(db, oldVersion, newVersion);
        }
    }

    private final Account account;
    private final SQLiteOpenHelper helper;

    public OpLogDataSource(Context context, Account account, AppConf appConf) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        this.account = account;
        this.helper = Helper.get(context);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails rather
     * than throwing.
     */
    private long addAction(int actionCode, Object action) {
        ContentValues values = new ContentValues();
        values.put(OpLogTable.COLUMN_ACCOUNT, account.name);
        values.put(OpLogTable.COLUMN_ACTION_CODE, actionCode);
        values.put(OpLogTable.COLUMN_ACTION, OpLogHelper.actionToString(action));
        return helper.getWritableDatabase().insert(OpLogTable.TABLE_NAME, null, values);
    }

    /**
     * @return how many messages the logged move covers
     */
    public int moveMessage(String fromFolder, String toFolder, long[] msguids) {
        // The count returned is the length of the msguids array, whatever the insert returned.
        addAction(OpLogHelper.ACTION_MOVE, new OpLogHelper.MoveAction(account.name, fromFolder, toFolder, msguids));
        return msguids.length;
    }

    public void deleteMessagesByFolder(String folder, long[] msguids) {
        addAction(OpLogHelper.ACTION_DELETE, new OpLogHelper.DeleteAction(account.name, folder, msguids));
    }

    /**
     * Logs one flag change per folder of the given messages.
     */
    public void flagMessage(EnvelopeKey[] envelopes, int flag, boolean set) {
        // Logs one FlagAction per folder. For keys (INBOX,1), (Sent,2), (INBOX,3) it logs INBOX
        // with [1, 3] and then Sent with [2]. An empty array logs nothing.
        for (Map.Entry<String, List<Long>> entry : getMessagesByFolder(envelopes).entrySet()) {
            long[] msguids = new long[entry.getValue().size()];
            for (int i = 0; i < msguids.length; i++) msguids[i] = entry.getValue().get(i);
            addAction(OpLogHelper.ACTION_FLAG,
                    new OpLogHelper.FlagAction(account.name, entry.getKey(), msguids, flag, set));
        }
    }

    public void purgeAll(String folder) {
        addAction(OpLogHelper.ACTION_PURGE, new OpLogHelper.PurgeAction(account.name, folder));
    }

    /**
     * The msguids of the given messages, by folder, in the order given.
     */
    public Map<String, List<Long>> getMessagesByFolder(EnvelopeKey[] envelopes) {
        // LinkedHashMap keeps folders in the order they first appear. A msguid given twice appears
        // twice.
        Map<String, List<Long>> byFolder = new LinkedHashMap<>();
        for (EnvelopeKey envelope : envelopes) {
            List<Long> msguids = byFolder.get(envelope.getFolder());
            if (msguids == null) {
                msguids = new ArrayList<>();
                byFolder.put(envelope.getFolder(), msguids);
            }
            msguids.add(envelope.getMsguid());
        }
        return byFolder;
    }

    /**
     * This account's logged actions, oldest first.
     */
    public OpLogHelper.Action[] getUnappliedActions() {
        List<OpLogHelper.Action> actions = new ArrayList<>();
        // Sorting by _id ascending replays actions in insertion order, since new rows get ids
        // above the current largest. The columns are read by position 0, 1 and 2, which must
        // follow the projection's order. try-with-resources closes the cursor even if reading
        // throws.
        try (Cursor c = helper.getReadableDatabase().query(OpLogTable.TABLE_NAME,
                new String[] { OpLogTable.COLUMN_ID, OpLogTable.COLUMN_ACTION_CODE, OpLogTable.COLUMN_ACTION },
                OpLogTable.COLUMN_ACCOUNT + " = ?", new String[] { account.name },
                null, null, OpLogTable.COLUMN_ID + " ASC")) {
            while (c.moveToNext()) {
                actions.add(new OpLogHelper.Action(c.getLong(0), c.getInt(1), c.getString(2)));
            }
        }
        return actions.toArray(new OpLogHelper.Action[0]);
    }

    /**
     * Returns the number of rows deleted: 1 when the action existed, 0 when it was already
     * removed.
     */
    public int removeAction(long id) {
        return helper.getWritableDatabase().delete(OpLogTable.TABLE_NAME,
                OpLogTable.COLUMN_ID + " = ?", new String[] { Long.toString(id) });
    }

    /**
     * Counts a failed attempt to apply the action; it stays logged for the next sync.
     */
    public void failAction(OpLogHelper.Action action) {
        // The increment happens in SQL, so the current count need not be read first. An id that no
        // longer exists updates nothing.
        helper.getWritableDatabase().execSQL("UPDATE " + OpLogTable.TABLE_NAME + " SET "
                        + OpLogTable.COLUMN_FAILURES + " = " + OpLogTable.COLUMN_FAILURES + " + 1 WHERE "
                        + OpLogTable.COLUMN_ID + " = ?", new Object[] { action.id });
    }
}
