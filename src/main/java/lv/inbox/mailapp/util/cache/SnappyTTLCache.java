/*
 * Stores string values in a SnappyDB database, with an expiry time kept under a sibling key that
 * ends in ":expire". get returns null for an absent or expired entry and deletes an expired one,
 * so a read may write. Every SnappyDB error is rethrown unchecked.
 */
package lv.inbox.mailapp.util.cache;

import com.snappydb.DB;
import com.snappydb.SnappydbException;

public class SnappyTTLCache {
  private final DB db;

  public SnappyTTLCache(DB db) {
    this.db = db;
  }
  private String getKey(String key) {
    return key;
  }
  private String getExpireKey(String key) {
    return key + ":expire";
  }
  public void put(String key, String value, long expireAfterMillis) {
    try {
      db.put(getKey(key), value);
      // Expiry is an absolute wall-clock time: a put at 1000 ms with a 500 ms lifetime stays
      // readable until 1500 ms.
      db.putLong(getExpireKey(key), System.currentTimeMillis() + expireAfterMillis);
    } catch (SnappydbException e) {
      throw new RuntimeException(e);
    }
  }
  public String get(String key) {
    try {
      if(db.exists(getKey(key))) {
        if (db.getLong(getExpireKey(key)) > System.currentTimeMillis()) {
          return db.get(getKey(key));
        } else {
          remove(key);
        }
      }
      return null;
    } catch (SnappydbException e) {
      throw new RuntimeException(e);
    }
  }
  public void remove(String key) {
    try {
      db.del(getKey(key));
      db.del(getExpireKey(key));
    } catch (SnappydbException e) {
      throw new RuntimeException(e);
    }
  }
}
