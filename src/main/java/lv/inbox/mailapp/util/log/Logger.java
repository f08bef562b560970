package lv.inbox.mailapp.util.log;

/**
 * A log that the sync adapter and the repositories write to; keys set with setKey go with every
 * later line.
 */
public interface Logger {
    void d(String tag, String message);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);

    void setKey(String key, String value);

    /**
     * Writes out whatever the log still holds.
     */
    void flush();
}
