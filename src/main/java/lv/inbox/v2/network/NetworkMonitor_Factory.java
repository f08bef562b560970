/*
 * Supplies NetworkMonitor instances for dependency injection: get() pulls a Context from the
 * provider and builds a new monitor through newInstance. The metadata marks that Context as Hilt's
 * ApplicationContext and the binding as Singleton-scoped, while this factory itself builds a fresh
 * monitor on every get().
 */
package lv.inbox.v2.network;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkMonitor_Factory implements Factory<NetworkMonitor> {
  // Queried on each get() rather than at construction, so the Context is resolved only when a
  // monitor is built.
  private final Provider<Context> contextProvider;

  public NetworkMonitor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkMonitor get() {
    return newInstance(contextProvider.get());
  }

  public static NetworkMonitor_Factory create(Provider<Context> contextProvider) {
    return new NetworkMonitor_Factory(contextProvider);
  }

  public static NetworkMonitor newInstance(Context context) {
    return new NetworkMonitor(context);
  }
}
