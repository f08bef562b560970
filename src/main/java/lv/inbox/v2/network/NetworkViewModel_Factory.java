/*
 * Supplies NetworkViewModel instances for dependency injection: each get() asks the provider for a
 * NetworkMonitor and passes it to a new view model. The empty scope and qualifier metadata mean an
 * unscoped binding with no qualified inputs, so every call yields a separate view model.
 */
package lv.inbox.v2.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkViewModel_Factory implements Factory<NetworkViewModel> {
  private final Provider<NetworkMonitor> networkMonitorProvider;

  public NetworkViewModel_Factory(Provider<NetworkMonitor> networkMonitorProvider) {
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public NetworkViewModel get() {
    return newInstance(networkMonitorProvider.get());
  }

  public static NetworkViewModel_Factory create(Provider<NetworkMonitor> networkMonitorProvider) {
    return new NetworkViewModel_Factory(networkMonitorProvider);
  }

  public static NetworkViewModel newInstance(NetworkMonitor networkMonitor) {
    return new NetworkViewModel(networkMonitor);
  }
}
