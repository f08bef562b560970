/*
 * Writes each message to logcat at debug or error level, led by every key set so far in the order
 * the keys were first set. After setKey("op", "sync") and setKey("try", "2"), d(tag, "done")
 * writes "[op=sync] [try=2] done".
 */
package lv.inbox.mailapp.util.log;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes to logcat; the keys lead each line as "[key=value]".
 */
public class LogcatLogger implements Logger {

    /**
     * LinkedHashMap keeps first-insertion order; setting a key again replaces its value without
     * moving it.
     */
    private final Map<String, String> keys = new LinkedHashMap<>();

    /**
     * Synchronized together with setKey, so a line is never built from the map while a key is
     * being put.
     */
    private synchronized String withKeys(String message) {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> key : keys.entrySet()) {
            line.append('[').append(key.getKey()).append('=').append(key.getValue()).append("] ");
        }
        return line.append(message).toString();
    }

    @Override
    public void d(String tag, String message) {
        Log.d(tag, withKeys(message));
    }

    @Override
    public void e(String tag, String message) {
        Log.e(tag, withKeys(message));
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, withKeys(message), throwable);
    }

    @Override
    public synchronized void setKey(String key, String value) {
        keys.put(key, value);
    }

    @Override
    public void flush() {
        // logcat keeps nothing back: every line is written when it is logged.
    }
}
