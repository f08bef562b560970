/*
 * Supplies the multipart HttpClient binding from the same three dependencies the other client
 * factories use: an account manager, an auth bus and a token refresh coordinator. The constructor
 * and the create() helper only store the module and the providers. get() looks up each provider
 * and delegates to provideHttpClientWithMultiPart, which calls the module and null-checks its
 * answer. The binding is recorded as Singleton-scoped under a Named qualifier. Because get() holds
 * no state of its own, each call reaches the module method again.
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
public final class NetworkModule_ProvideHttpClientWithMultiPartFactory implements Factory<HttpClient> {
  private final NetworkModule module;

  private final Provider<AccountManagerSingleton> accountManagerProvider;

  private final Provider<AuthBus> authBusProvider;

  private final Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider;

  public NetworkModule_ProvideHttpClientWithMultiPartFactory(NetworkModule module,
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
    // The account manager, the auth bus and then the coordinator are fetched from their providers
    // on every get(); nothing here reuses an earlier client.
    return provideHttpClientWithMultiPart(module, accountManagerProvider.get(), authBusProvider.get(), tokenRefreshCoordinatorProvider.get());
  }

  public static NetworkModule_ProvideHttpClientWithMultiPartFactory create(NetworkModule module,
      Provider<AccountManagerSingleton> accountManagerProvider,
      Provider<AuthBus> authBusProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    return new NetworkModule_ProvideHttpClientWithMultiPartFactory(module, accountManagerProvider, authBusProvider, tokenRefreshCoordinatorProvider);
  }

  public static HttpClient provideHttpClientWithMultiPart(NetworkModule instance,
      AccountManagerSingleton accountManager, AuthBus authBus,
      TokenRefreshCoordinator tokenRefreshCoordinator) {
    // Throws NullPointerException if the module method returns null, keeping the non-null contract
    // of the binding.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpClientWithMultiPart(accountManager, authBus, tokenRefreshCoordinator));
  }
}
