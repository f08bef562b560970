/*
 * Tracks, per Android account, which contact ids have been seen and which of them are still
 * pending, in a SnappyDB key-value store. Callers must call begin, which takes an inter-process
 * file lock and opens the store, then use add, findNewByAccount or setDone, then call end, which
 * closes the store and releases the lock. add records an id under both a set key and a new key.
 * findNewByAccount returns the ids still under new keys, and setDone removes only the new key, so
 * add never marks a finished id as new again.
 */
package lv.inbox.mailapp.dal.contact.thirdparty;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.io.File;

import lv.inbox.mailapp.util.cache.InterProcessFlock;

public class UpdatedContactSetDataSource {

    private static final String TAG = UpdatedContactSetDataSource.class.getName();

    private DB db;
    private final Context context;
    private InterProcessFlock flock;

    public UpdatedContactSetDataSource(Context context) {
        this.context = context;
        // The lock file sits in the app's cache directory, so every process of the app contends on
        // the same file while it holds the store open.
        this.flock = new InterProcessFlock(new File(context.getCacheDir(), "snappydb_lock"));
    }

    private String getPrefix(android.accounts.Account account) {
        return account.name + ":";
    }

    private String getSetPrefix(android.accounts.Account account) {
        return getPrefix(account) + "set:";
    }

    /**
     * Newly fetched items will be later sent to inbox, such that we know what
     * we didn't send them yet, we store ids of such items.
     */
    private String getNewPrefix(android.accounts.Account account) {
        return getPrefix(account) + "new:";
    }

    /**
     * For account name a and id 42 this yields a:set:42, and getNewKey yields a:new:42.
     */
    private String getSetKey(android.accounts.Account account, long id) {
        return getSetPrefix(account) + id;
    }

    private String getNewKey(android.accounts.Account account, long id) {
        return getNewPrefix(account) + id;
    }

    /**
     * Precondition: was begin()
     */
    public UpdatedContactSetDataSource add(long id, android.accounts.Account account) {
        assert this.db != null;

        String setKey = getSetKey(account, id);
        String newKey = getNewKey(account, id);

        try {
            // Writing only when the set key is absent makes a repeated add a no-op and keeps an id
            // that setDone already cleared from becoming new again.
            if (!db.exists(setKey)) {
                Log.d(TAG, "put " + setKey + "=" + id);
                db.putLong(setKey, id);
                Log.d(TAG, "put " + newKey + "=" + id);
                db.putLong(newKey, id);
            }
        } catch (SnappydbException e) {
            throw new RuntimeException("Failure to operate on db", e);
        }

        return this;
    }

    /**
     * Precondition: was begin()
     */
    public long[] findNewByAccount(android.accounts.Account account) {
        assert db != null;

        try {
            Log.d(TAG, "findKeys " + getNewPrefix(account));
            // findKeys matches by prefix, so the result holds one id per pending new key of this
            // account, or is empty if none remain.
            String[] keys = db.findKeys(getNewPrefix(account));
            long[] result = new long[keys.length];
            for (int i = 0; i < keys.length; i++) {
                Log.d(TAG, "get " + keys[i]);
                result[i] = db.getLong(keys[i]);
            }
            return result;
        } catch (SnappydbException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Precondition: was begin()
     */
    public void setDone(android.accounts.Account account, long id) {
        assert db != null;

        String newKey = getNewKey(account, id);

        try {
            Log.d(TAG, "del " + newKey);
            db.del(newKey);
        } catch (SnappydbException e) {
            throw new RuntimeException(e);
        }
    }

    public void begin() {
        flock.lock();
        Log.d(TAG, "Beginning snappydb");
        // A repeated begin keeps the store already open but still calls flock.lock again.
        if (db == null)
            try {
                db = DBFactory.open(context, "contact_sync");
            } catch (SnappydbException e) {
                throw new RuntimeException("Could not open snappy db", e);
            }
    }
    public void end() {
        Log.d(TAG, "Ending snappydb");
        // The outer finally releases the lock even when close throws, and the inner finally clears
        // db so the next begin reopens the store.
        try {
            if (db != null)
                try {
                    db.close();
                } catch (SnappydbException e) {
                    throw new RuntimeException("Could not close db", e);
                } finally {
                    db = null;
                }
        } finally {
            flock.release();
        }
    }
}
