/*
 * Supplies the EnvelopeService by passing an HttpClient, the AccountManagerSingleton, a
 * KtorClientFactory and the TokenRefreshCoordinator to ServerModule.provideEnvelopeService. The
 * four providers are stored at construction and resolved together in get, in the same order as the
 * module method's parameters. The coordinator it receives is built by
 * TokenRefreshCoordinator_Factory from a LoginRepository, which
 * InteractorsModule_ProvideLoginRepositoryFactory supplies, so asking for an envelope service
 * pulls that whole chain.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.messagelist.datasource.server.EnvelopeService;
import lv.inbox.v2.network.KtorClientFactory;
import lv.inbox.v2.network.TokenRefreshCoordinator;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class ServerModule_ProvideEnvelopeServiceFactory implements Factory<EnvelopeService> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<KtorClientFactory> clientFactoryProvider;

  private final Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider;

  public ServerModule_ProvideEnvelopeServiceFactory(Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<KtorClientFactory> clientFactoryProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    this.httpClientProvider = httpClientProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.clientFactoryProvider = clientFactoryProvider;
    this.tokenRefreshCoordinatorProvider = tokenRefreshCoordinatorProvider;
  }

  @Override
  public EnvelopeService get() {
    // Every call resolves all four providers before the module runs, so a failure in any
    // dependency, such as building the coordinator, surfaces here and no service is returned.
    return provideEnvelopeService(httpClientProvider.get(), accountManagerSingletonProvider.get(), clientFactoryProvider.get(), tokenRefreshCoordinatorProvider.get());
  }

  public static ServerModule_ProvideEnvelopeServiceFactory create(
      Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<KtorClientFactory> clientFactoryProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    return new ServerModule_ProvideEnvelopeServiceFactory(httpClientProvider, accountManagerSingletonProvider, clientFactoryProvider, tokenRefreshCoordinatorProvider);
  }

  public static EnvelopeService provideEnvelopeService(HttpClient httpClient,
      AccountManagerSingleton accountManagerSingleton, KtorClientFactory clientFactory,
      TokenRefreshCoordinator tokenRefreshCoordinator) {
    // A null from the module method becomes a NullPointerException rather than being handed on to
    // the service's users.
    return Preconditions.checkNotNullFromProvides(ServerModule.INSTANCE.provideEnvelopeService(httpClient, accountManagerSingleton, clientFactory, tokenRefreshCoordinator));
  }
}
