/*
 * Supplies the cache-enabled HttpClient binding: get() resolves the account manager, auth bus and
 * token refresh coordinator providers, then passes them with the stored module to
 * provideHttpClientWithCache. The module and providers are fixed at construction, either directly
 * or through create(). The Singleton scope and Named qualifier appear only as metadata, and get()
 * caches nothing, so each direct call produces whatever the module method returns at that moment.
 * The static method can also be called with ready-made dependencies and skip the providers
 * entirely.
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
public final class NetworkModule_ProvideHttpClientWithCacheFactory implements Factory<HttpClient> {
  private final NetworkModule module;

  private final Provider<AccountManagerSingleton> accountManagerProvider;

  private final Provider<AuthBus> authBusProvider;

  private final Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider;

  public NetworkModule_ProvideHttpClientWithCacheFactory(NetworkModule module,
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
    // The three providers are queried in argument order on every call, and none of their results
    // are kept between calls.
    return provideHttpClientWithCache(module, accountManagerProvider.get(), authBusProvider.get(), tokenRefreshCoordinatorProvider.get());
  }

  public static NetworkModule_ProvideHttpClientWithCacheFactory create(NetworkModule module,
      Provider<AccountManagerSingleton> accountManagerProvider,
      Provider<AuthBus> authBusProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    return new NetworkModule_ProvideHttpClientWithCacheFactory(module, accountManagerProvider, authBusProvider, tokenRefreshCoordinatorProvider);
  }

  public static HttpClient provideHttpClientWithCache(NetworkModule instance,
      AccountManagerSingleton accountManager, AuthBus authBus,
      TokenRefreshCoordinator tokenRefreshCoordinator) {
    // A null client from the module becomes a NullPointerException at this point, not a null
    // injected later.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClientWithCache(accountManager, authBus, tokenRefreshCoordinator));
  }
}
