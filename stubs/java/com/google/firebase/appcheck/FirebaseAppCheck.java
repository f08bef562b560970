/*
 * Stand-in for firebase-appcheck's FirebaseAppCheck (com.google.firebase.appcheck), a device
 * attestation service that no registry reachable here serves. Once a provider factory is
 * installed, getAppCheckToken answers with a random token valid for an hour (a new one when it
 * has expired or a refresh is forced); with none installed it fails. The Task comes from the
 * served play-services-tasks.
 */
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.UUID;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();
    private static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000;

    private AppCheckProviderFactory factory;
    private AppCheckToken token;

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public synchronized void installAppCheckProviderFactory(AppCheckProviderFactory factory,
                                                            boolean isTokenAutoRefreshEnabled) {
        this.factory = factory;
        this.token = null;
    }

    public synchronized Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        if (factory == null) {
            return Tasks.forException(new FirebaseException("No AppCheckProvider installed."));
        }
        long now = System.currentTimeMillis();
        if (forceRefresh || token == null || token.getExpireTimeMillis() <= now) {
            token = new AppCheckToken(UUID.randomUUID().toString(), now + TOKEN_LIFETIME_MILLIS);
        }
        return Tasks.forResult(token);
    }
}
