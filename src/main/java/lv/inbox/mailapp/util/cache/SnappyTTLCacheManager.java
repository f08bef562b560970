/*
 * Groups access to named SnappyDB caches into transactions guarded by a file lock in the app's
 * cache directory. newTransaction takes the lock before it returns. getCache opens databases as
 * they are needed, and end closes them and releases the lock in a finally, so the lock is freed
 * even if a close fails. A transaction that is never ended keeps the lock held and blocks other
 * lockers.
 */
package lv.inbox.mailapp.util.cache;

import android.content.Context;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class SnappyTTLCacheManager {
  private final Context context;
  private final InterProcessFlock flock;

  private SnappyTTLCacheManager(Context ctx) {
    this.context = ctx;
    this.flock = new InterProcessFlock(new File(context.getCacheDir(), "ttl_cache_lock"));
  }
  public static CacheTransaction newTransaction(Context context) {
    return new SnappyTTLCacheManager(context).begin();
  }

  private CacheTransaction begin() {
    flock.lock();
    return new CacheTransaction();
  }

  public final class CacheTransaction {
    /**
     * Holds the database most recently handed out; end() works from the map, which covers every
     * database opened in this transaction.
     */
    private DB db;
    private final Map<String, DB> dbs = new HashMap<>();

    public SnappyTTLCache getCache(String cacheName) {
      try {
        // Opens a DB only when none is open for this name; later calls with the same name reuse it.
        db = dbs.get(cacheName);
        if (db == null || !db.isOpen()) {
          db = DBFactory.open(context, cacheName);
          dbs.put(cacheName, db);
        }
      } catch (SnappydbException e) {
        throw new RuntimeException(e);
      }
      return new SnappyTTLCache(db);
    }

    public void end() {
      try {
        for (DB open : dbs.values()) {
          if (open.isOpen()) {
            open.close();
          }
        }
      } catch (SnappydbException e) {
        throw new RuntimeException(e);
      } finally {
        flock.release();
      }
    }
  }
}
