/*
 * Stand-in for firebase-appcheck-playintegrity's PlayIntegrityAppCheckProviderFactory
 * (com.google.firebase.appcheck.playintegrity), which no registry reachable here serves: the
 * factory that BaseApplication installs into FirebaseAppCheck.
 */
package com.google.firebase.appcheck.playintegrity;

import com.google.firebase.appcheck.AppCheckProviderFactory;

public class PlayIntegrityAppCheckProviderFactory implements AppCheckProviderFactory {
    private static final PlayIntegrityAppCheckProviderFactory INSTANCE = new PlayIntegrityAppCheckProviderFactory();

    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }
}
