/*
 * Stand-in for firebase-appcheck's AppCheckProviderFactory (com.google.firebase.appcheck), which
 * no registry reachable here serves: the type of the provider factory that BaseApplication
 * installs.
 */
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
