package lv.inbox.mailapp.util;

import android.content.Context;

import com.google.gson.Gson;

import lv.inbox.mailapp.util.cache.SnappyTTLCacheManager;

/**
 * Values of one type kept for a given time, stored as JSON in the SnappyTTLCache named
 * "ttl_cache"; every call runs in its own cache transaction.
 */
public class TTLCache<T> {

    private static final String CACHE_NAME = "ttl_cache";

    private final Context context;
    private final Class<T> type;
    private final Gson gson = new Gson();

    public TTLCache(Context context, Class<T> type) {
        this.context = context;
        this.type = type;
    }

    /**
     * The stored value, or null when there is none or it has expired.
     */
    public T get(String key) {
        SnappyTTLCacheManager.CacheTransaction transaction = SnappyTTLCacheManager.newTransaction(context);
        try {
            String json = transaction.getCache(CACHE_NAME).get(key);
            return json == null ? null : gson.fromJson(json, type);
        } finally {
            transaction.end();
        }
    }

    public void put(String key, T value, long expireAfterMillis) {
        SnappyTTLCacheManager.CacheTransaction transaction = SnappyTTLCacheManager.newTransaction(context);
        try {
            transaction.getCache(CACHE_NAME).put(key, gson.toJson(value), expireAfterMillis);
        } finally {
            transaction.end();
        }
    }

    public void remove(String key) {
        SnappyTTLCacheManager.CacheTransaction transaction = SnappyTTLCacheManager.newTransaction(context);
        try {
            transaction.getCache(CACHE_NAME).remove(key);
        } finally {
            transaction.end();
        }
    }
}
