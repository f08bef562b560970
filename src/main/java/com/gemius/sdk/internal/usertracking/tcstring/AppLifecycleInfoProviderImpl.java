/*
 * Forwards process-wide foreground and background transitions to registered listeners. enable()
 * attaches a single observer to the ProcessLifecycleOwner lifecycle, and that observer's onStart
 * and onStop fan out to every listener in the set. disable() detaches the observer. After that,
 * listeners stay registered but receive nothing until enable() is called again.
 */
package com.gemius.sdk.internal.usertracking.tcstring;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.gemius.sdk.internal.log.SDKLog;

import java.util.concurrent.CopyOnWriteArraySet;

public class AppLifecycleInfoProviderImpl implements AppLifecycleInfoProvider {

    private static final String TAG = "AppLifecycleInfoProvide";

    /**
     * A copy-on-write set, so listeners may be added or removed while a callback loop is running;
     * each loop iterates over the snapshot taken when it began. Adding the same listener twice
     * keeps only one entry.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            SDKLog.v(TAG, "App is in foreground");
            for (AppLifecycleInfoProvider.Listener listener : listeners) {
                // The set accepts null elements, so a null passed to addListener is stored and
                // then skipped here.
                if (listener != null) {
                    listener.onAppEnteredForeground();
                }
            }
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            SDKLog.v(TAG, "App is in background");
            for (AppLifecycleInfoProvider.Listener listener : listeners) {
                if (listener != null) {
                    listener.onAppEnteredBackground();
                }
            }
        }
    };


    @Override
    public void enable() {
        // If the process is already started when the observer is added, the lifecycle replays the
        // missed onStart to it, so listeners get a foreground call straight away.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void disable() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }

    @Override
    public void addListener(AppLifecycleInfoProvider.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(AppLifecycleInfoProvider.Listener listener) {
        listeners.remove(listener);
    }
}
