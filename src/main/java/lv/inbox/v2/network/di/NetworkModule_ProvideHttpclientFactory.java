/*
 * Supplies the general HttpClient binding through NetworkModule.provideHttpclient, using an
 * account manager, an auth bus and a token refresh coordinator. Construction, direct or through
 * create(), only captures the module and the three providers. get() resolves the providers in
 * order and forwards to the static provideHttpclient, which calls the module and refuses a null
 * client. The metadata records Singleton scope and a Named qualifier. get() itself stores no
 * client, so repeated calls each reach the module.
 */
package lv.inbox.v2.network.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.network.AuthBus;
import lv.inbox.v2.network.TokenRefreshCoordinator;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class NetworkModule_ProvideHttpclientFactory implements Factory<HttpClient> {
  private final NetworkModule module;

  private final Provider<AccountManagerSingleton> accountManagerProvider;

  private final Provider<AuthBus> authBusProvider;

  private final Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider;

  public NetworkModule_ProvideHttpclientFactory(NetworkModule module,
      Provider<AccountManagerSingleton> accountManagerProvider,
      Provider<AuthBus> authBusProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    this.module = module;
    this.accountManagerProvider = accountManagerProvider;
    this.authBusProvider = authBusProvider;
    this.tokenRefreshCoordinatorProvider = tokenRefreshCoordinatorProvider;
  }

  @Override
  public HttpClient get() {
    // Each call resolves all three providers afresh before the module builds a client.
    return provideHttpclient(module, accountManagerProvider.get(), authBusProvider.get(), tokenRefreshCoordinatorProvider.get());
  }

  public static NetworkModule_ProvideHttpclientFactory create(NetworkModule module,
      Provider<AccountManagerSingleton> accountManagerProvider,
      Provider<AuthBus> authBusProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    return new NetworkModule_ProvideHttpclientFactory(module, accountManagerProvider, authBusProvider, tokenRefreshCoordinatorProvider);
  }

  public static HttpClient provideHttpclient(NetworkModule instance,
      AccountManagerSingleton accountManager, AuthBus authBus,
      TokenRefreshCoordinator tokenRefreshCoordinator) {
    // A null result from the module raises NullPointerException here rather than propagating to
    // callers.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpclient(accountManager, authBus, tokenRefreshCoordinator));
  }
}
