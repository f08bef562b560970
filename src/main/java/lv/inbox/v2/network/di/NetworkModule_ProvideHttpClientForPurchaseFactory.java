/*
 * Supplies the purchase HttpClient binding by taking an account manager, an auth bus and a token
 * refresh coordinator from their providers and handing them to
 * NetworkModule.provideHttpClientForPurchase. The constructor, or create(), stores the module and
 * the three providers. get() resolves all three on every call and goes through the static method,
 * which rejects a null result. The metadata marks the binding as Singleton-scoped and
 * Named-qualified, but get() keeps no instance itself, so each direct call asks the module for a
 * new client.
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
public final class NetworkModule_ProvideHttpClientForPurchaseFactory implements Factory<HttpClient> {
  private final NetworkModule module;

  private final Provider<AccountManagerSingleton> accountManagerProvider;

  private final Provider<AuthBus> authBusProvider;

  private final Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider;

  public NetworkModule_ProvideHttpClientForPurchaseFactory(NetworkModule module,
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
    // Dependencies are resolved left to right on each call, so a provider that builds new objects
    // is invoked once per get().
    return provideHttpClientForPurchase(module, accountManagerProvider.get(), authBusProvider.get(), tokenRefreshCoordinatorProvider.get());
  }

  public static NetworkModule_ProvideHttpClientForPurchaseFactory create(NetworkModule module,
      Provider<AccountManagerSingleton> accountManagerProvider,
      Provider<AuthBus> authBusProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    return new NetworkModule_ProvideHttpClientForPurchaseFactory(module, accountManagerProvider, authBusProvider, tokenRefreshCoordinatorProvider);
  }

  public static HttpClient provideHttpClientForPurchase(NetworkModule instance,
      AccountManagerSingleton accountManager, AuthBus authBus,
      TokenRefreshCoordinator tokenRefreshCoordinator) {
    // A null return from the module method throws NullPointerException here, so null never reaches
    // the places that inject this client.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClientForPurchase(accountManager, authBus, tokenRefreshCoordinator));
  }
}
