/*
 * Stores one account's envelopes for each mail folder, plus each folder's sync state, in one
 * SQLite database shared through a single Helper. Sync first records a folder's message uids as
 * empty rows (saveMsgUIDSet), then fills them with envelopes (saveEnvelopes). It also applies flag
 * changes and deletions, and keeps the folder's state for the next delta. The list reads filled,
 * non-hidden rows through the cursor query. Queries filter on this object's account, except the
 * row-id lookups; each multi-row write runs in one transaction.
 */
package lv.inbox.mailapp.dal.envelope;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import lv.inbox.mailapp.rest.model.Envelope;
import lv.inbox.mailapp.rest.model.EnvelopeKey;
import lv.inbox.mailapp.rest.model.FolderDelta;
import lv.inbox.mailapp.rest.model.FolderState;
import lv.inbox.mailapp.rest.model.MsgUIDSet;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.v2.messagelist.model.FlagChange;

/**
 * The envelopes and folder states that the mail sync stored for one account, in "envelope.db".
 */
public class EnvelopeDataSource {

    public static final String DATABASE_NAME = "envelope.db";
    private static final int DATABASE_VERSION = 1;

    public interface Factory {
        EnvelopeDataSource create(String account);
    }

    /**
     * One helper, so one connection, for all data sources of the application.
     */
    private static class Helper extends SQLiteOpenHelper {
        /**
         * Shared by every data source in the process, together with its connection.
         */
        private static Helper instance;
        private final Context context;

        /**
         * Synchronized, so two threads creating data sources at once cannot each build a helper.
         */
        static synchronized Helper get(Context context) {
            Context application = context.getApplicationContext();
            // A new one also when the database file was deleted (BaseApplication drops outbox.db).
            if (instance == null || instance.context != application
                    || !application.getDatabasePath(DATABASE_NAME).exists()) {
                // The old helper is closed before it is replaced, so its connection to the deleted
                // file does not stay open.
                if (instance != null) instance.close();
                // Built on the application context, so the helper never holds on to an activity.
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
            EnvelopeTable.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            EnvelopeTable.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Its arguments are account then folder, in the order folderArgs builds them.
     */
    private static final String WHERE_FOLDER = EnvelopeTable.COLUMN_ACCOUNT + " = ? AND "
            + EnvelopeTable.COLUMN_FOLDER + " = ?";
    /**
     * Extends the folder selection, which is why msguidArgs appends the msguid as the third
     * argument.
     */
    private static final String WHERE_MSGUID = WHERE_FOLDER + " AND " + EnvelopeTable.COLUMN_MSGUID + " = ?";

    private final Context context;
    private final String account;
    private final SQLiteOpenHelper helper;

    public EnvelopeDataSource(Context context, String account) {
        this.context = context;
        this.account = account;
        this.helper = Helper.get(context);
    }

    private String[] folderArgs(String folder) {
        return new String[] { account, folder };
    }

    private String[] msguidArgs(String folder, long msguid) {
        return new String[] { account, folder, Long.toString(msguid) };
    }

    public FolderState getState(String folder) {
        try (Cursor c = helper.getReadableDatabase().query(EnvelopeTable.STATE_TABLE_NAME,
                new String[] { EnvelopeTable.COLUMN_HIGHESTMODSEQ, EnvelopeTable.COLUMN_UIDVALIDITY },
                WHERE_FOLDER, folderArgs(folder), null, null, null)) {
            // Returns null when the folder has no saved state; if several rows match, only the
            // first is read.
            return c.moveToFirst() ? new FolderState(c.getLong(0), c.getLong(1)) : null;
        }
    }

    public void saveState(String folder, FolderState state) {
        ContentValues values = new ContentValues();
        values.put(EnvelopeTable.COLUMN_ACCOUNT, account);
        values.put(EnvelopeTable.COLUMN_FOLDER, folder);
        values.put(EnvelopeTable.COLUMN_HIGHESTMODSEQ, state.highestmodseq);
        values.put(EnvelopeTable.COLUMN_UIDVALIDITY, state.uidvalidity);
        // Inserts with no conflict handling of its own; getState reads whichever matching row
        // comes first, and removeState drops all of them.
        helper.getWritableDatabase().insert(EnvelopeTable.STATE_TABLE_NAME, null, values);
    }

    public void removeState(String folder) {
        helper.getWritableDatabase().delete(EnvelopeTable.STATE_TABLE_NAME, WHERE_FOLDER, folderArgs(folder));
    }

    public boolean isEmpty(String folder) {
        // True only when the folder has no rows at all for this account, filled or not.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), EnvelopeTable.TABLE_NAME,
                WHERE_FOLDER, folderArgs(folder)) == 0;
    }

    /**
     * Stores the msguids not stored yet, as rows still to be filled with their envelopes.
     */
    public void saveMsgUIDSet(String folder, MsgUIDSet set) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (long msguid : set.getMsguids()) {
                ContentValues values = new ContentValues();
                values.put(EnvelopeTable.COLUMN_ACCOUNT, account);
                values.put(EnvelopeTable.COLUMN_FOLDER, folder);
                values.put(EnvelopeTable.COLUMN_MSGUID, msguid);
                // On a conflict the existing row is kept, filled or not, and the loop goes on
                // instead of aborting the batch.
                db.insertWithOnConflict(EnvelopeTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            // If an exception skipped setTransactionSuccessful, ending the transaction rolls back
            // every insert in the batch.
            db.endTransaction();
        }
    }

    /**
     * Fills the rows of the given envelopes (each in its own folder), adding the ones not stored.
     */
    public void saveEnvelopes(Envelope[] envelopes) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Envelope envelope : envelopes) {
                ContentValues values = EnvelopeHelper.envelopeToContentValues(envelope);
                // Update first: an existing row for this folder and msguid, such as an empty one
                // from saveMsgUIDSet, is filled in place. Zero rows updated means none exists, so
                // the values are inserted with the account and folder added. The folder comes from
                // each envelope, not from a parameter.
                if (db.update(EnvelopeTable.TABLE_NAME, values, WHERE_MSGUID,
                        msguidArgs(envelope.getFolder(), envelope.getMsguid())) == 0) {
                    values.put(EnvelopeTable.COLUMN_ACCOUNT, account);
                    values.put(EnvelopeTable.COLUMN_FOLDER, envelope.getFolder());
                    db.insert(EnvelopeTable.TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int deleteByMsgUids(String folder, long[] msguids) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int deleted = 0;
        db.beginTransaction();
        try {
            for (long msguid : msguids) {
                // Sums the rows actually deleted, so msguids that are not stored add nothing;
                // deleting 5, 6 and 7 when only 5 and 7 are stored returns 2.
                deleted += db.delete(EnvelopeTable.TABLE_NAME, WHERE_MSGUID, msguidArgs(folder, msguid));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return deleted;
    }

    public int deleteMessageByFolder(String folder) {
        // Removes only the envelopes; the folder's state row stays until removeState is called.
        return helper.getWritableDatabase().delete(EnvelopeTable.TABLE_NAME, WHERE_FOLDER, folderArgs(folder));
    }

    /**
     * @return how many stored rows got new flags
     */
    public int applyFlagChanges(String folder, List<FlagChange> changes) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int updated = 0;
        db.beginTransaction();
        try {
            for (FlagChange change : changes) {
                ContentValues values = new ContentValues();
                // The v2 Envelope model turns the flag strings into the bit mask stored here, the
                // same mask that the unread and flag filters test.
                values.put(EnvelopeTable.COLUMN_FLAGS,
                        lv.inbox.v2.messagelist.model.Envelope.Companion.stringFlagToBitFlag(change.getFlags()));
                // A change for a msguid that is not stored updates nothing and adds 0.
                updated += db.update(EnvelopeTable.TABLE_NAME, values, WHERE_MSGUID,
                        msguidArgs(folder, change.getMsguid()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return updated;
    }

    /**
     * The msguids of the delta's changes that are not stored: the messages new since the last
     * state, with the delta's state.
     */
    public MsgUIDSet getNewMsgUidSet(String folder, FolderDelta delta) {
        List<Long> added = new ArrayList<>();
        // The delta's flag changes act as its list of msguids: each one not stored counts as new.
        // With changes for 10, 11 and 12 and only 10 stored, the result is 11 and 12. This runs
        // one count query per change.
        for (FlagChange change : delta.getFlagChanges()) {
            if (DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), EnvelopeTable.TABLE_NAME,
                    WHERE_MSGUID, msguidArgs(folder, change.getMsguid())) == 0) {
                added.add(change.getMsguid());
            }
        }
        // The new uids are returned together with the delta's state.
        return new MsgUIDSet(toArray(added), delta.getState());
    }

    /**
     * Up to limit msguids, newest first, whose envelopes were not loaded yet.
     */
    public long[] getEmptyMsgUids(String folder, int limit) {
        // FILLED 0 marks rows that saveMsgUIDSet created and saveEnvelopes has not yet filled. The
        // highest msguid comes first, so the newest messages load first.
        return msguids(WHERE_FOLDER + " AND " + EnvelopeTable.COLUMN_FILLED + " = 0",
                folderArgs(folder), EnvelopeTable.COLUMN_MSGUID + " DESC", Integer.toString(limit));
    }

    public long[] getAllMaguidsInFolder(String folder) {
        return msguids(WHERE_FOLDER, folderArgs(folder), null, null);
    }

    public EnvelopeKey[] getAllUnreadMaguidsInFolder(String folder) {
        // A row counts as unread when its flags have the unseen bit set, whatever other bits are
        // also set.
        long[] unread = msguids(WHERE_FOLDER + " AND (" + EnvelopeTable.COLUMN_FLAGS + " & ?) != 0",
                new String[] { account, folder,
                        Integer.toString(lv.inbox.v2.messagelist.model.Envelope.BIT_FLAG_UNSEEN) },
                null, null);
        EnvelopeKey[] keys = new EnvelopeKey[unread.length];
        for (int i = 0; i < unread.length; i++) keys[i] = new EnvelopeKey(folder, unread[i]);
        return keys;
    }

    public long[] getMsgUidsByRowIds(long[] rowIds) {
        List<Long> result = new ArrayList<>();
        for (long rowId : rowIds) {
            // One query per row id; ids with no row are skipped, so the result can be shorter than
            // the input and its indexes may not line up with it.
            long[] found = msguids(EnvelopeTable.COLUMN_ID + " = ?", new String[] { Long.toString(rowId) }, null, null);
            if (found.length > 0) result.add(found[0]);
        }
        return toArray(result);
    }

    /**
     * Returns null when there is no such row.
     */
    public Envelope getEnvelopeByRowId(long rowId) {
        try (Cursor c = helper.getReadableDatabase().query(EnvelopeTable.TABLE_NAME, null,
                EnvelopeTable.COLUMN_ID + " = ?", new String[] { Long.toString(rowId) }, null, null, null)) {
            return c.moveToFirst() ? EnvelopeHelper.cursorToEnvelope(c, new AppConf(context)) : null;
        }
    }

    public int setEnvelopeState(long rowId, int state) {
        ContentValues values = new ContentValues();
        values.put(EnvelopeTable.COLUMN_STATE, state);
        // Returns the number of rows changed: 0 when no row has that id.
        return helper.getWritableDatabase().update(EnvelopeTable.TABLE_NAME, values,
                EnvelopeTable.COLUMN_ID + " = ?", new String[] { Long.toString(rowId) });
    }

    /**
     * Loaded, not hidden envelopes of the folder, newest first; a non-zero flag keeps those with
     * all its bits, a query those whose subject or sender contains it.
     */
    public Cursor getCursorForEnvelopesByFolderFlagAndQuery(String folder, int flag, String query) {
        // Rows not yet filled and rows in STATE_HIDDEN are left out.
        StringBuilder where = new StringBuilder(WHERE_FOLDER + " AND " + EnvelopeTable.COLUMN_FILLED
                + " = 1 AND " + EnvelopeTable.COLUMN_STATE + " != " + EnvelopeTable.STATE_HIDDEN);
        List<String> args = new ArrayList<>(List.of(account, folder));
        if (flag != 0) {
            where.append(" AND (" + EnvelopeTable.COLUMN_FLAGS + " & ?) = CAST(? AS INTEGER)");
            args.add(Integer.toString(flag));
            args.add(Integer.toString(flag));
        }
        if (query != null) {
            where.append(" AND (" + EnvelopeTable.COLUMN_SUBJECT + " LIKE '%' || ? || '%' OR "
                    + EnvelopeTable.COLUMN_FROM + " LIKE '%' || ? || '%')");
            args.add(query);
            args.add(query);
        }
        // The caller owns the returned cursor and must close it.
        return helper.getReadableDatabase().query(EnvelopeTable.TABLE_NAME, null, where.toString(),
                args.toArray(new String[0]), null, null, EnvelopeTable.COLUMN_RECIEVED_DATE_TIME + " DESC");
    }

    /**
     * A null limit returns every match, and a null orderBy leaves the order to SQLite.
     */
    private long[] msguids(String where, String[] args, String orderBy, String limit) {
        List<Long> result = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(EnvelopeTable.TABLE_NAME,
                new String[] { EnvelopeTable.COLUMN_MSGUID }, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) result.add(c.getLong(0));
        }
        return toArray(result);
    }

    /**
     * An empty list gives an empty array, never null.
     */
    private static long[] toArray(List<Long> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) result[i] = list.get(i);
        return result;
    }
}
