/*
 * Produces the singleton-scoped UserDataService from a Ktor HttpClient, the
 * AccountManagerSingleton and a KtorClientFactory, leaving construction to UserDataModule. In this
 * document the service sits at the bottom of the user-data chain: the repository factory consumes
 * it, and the interactor factory consumes the repository. The factory holds only providers and
 * resolves them afresh on each get().
 */
package lv.inbox.v2.userdata.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.network.KtorClientFactory;
import lv.inbox.v2.userdata.UserDataService;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class UserDataModule_ProvideUserDataServiceFactory implements Factory<UserDataService> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<KtorClientFactory> clientFactoryProvider;

  public UserDataModule_ProvideUserDataServiceFactory(Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<KtorClientFactory> clientFactoryProvider) {
    this.httpClientProvider = httpClientProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.clientFactoryProvider = clientFactoryProvider;
  }

  @Override
  public UserDataService get() {
    // The HTTP client is resolved first, then the account manager, then the client factory. If an
    // earlier lookup fails, the later ones are never made.
    return provideUserDataService(httpClientProvider.get(), accountManagerSingletonProvider.get(), clientFactoryProvider.get());
  }

  public static UserDataModule_ProvideUserDataServiceFactory create(
      Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<KtorClientFactory> clientFactoryProvider) {
    return new UserDataModule_ProvideUserDataServiceFactory(httpClientProvider, accountManagerSingletonProvider, clientFactoryProvider);
  }

  public static UserDataService provideUserDataService(HttpClient httpClient,
      AccountManagerSingleton accountManagerSingleton, KtorClientFactory clientFactory) {
    // A null result from the module method becomes a NullPointerException here, so callers never
    // receive a null service.
    return Preconditions.checkNotNullFromProvides(UserDataModule.INSTANCE.provideUserDataService(httpClient, accountManagerSingleton, clientFactory));
  }
}
