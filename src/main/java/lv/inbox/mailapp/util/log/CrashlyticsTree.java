package lv.inbox.mailapp.util.log;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * Sends the app's Timber lines from INFO up to Crashlytics' log, and the throwables of errors as
 * non-fatal reports.
 */
public class CrashlyticsTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.INFO;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(tag == null ? message : tag + ": " + message);
        if (t != null && priority >= Log.ERROR) {
            crashlytics.recordException(t);
        }
    }
}
