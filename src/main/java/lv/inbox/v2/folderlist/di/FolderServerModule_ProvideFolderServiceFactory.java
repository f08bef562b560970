/*
 * Supplies FolderService by passing an AccountManagerSingleton, a Ktor HttpClient, a
 * KtorClientFactory and a TokenRefreshCoordinator to FolderServerModule. The javax.inject.Named
 * entry in QualifierMetadata shows that at least one of these inputs is bound under a name, so a
 * replacement binding must keep that name. get resolves all four providers on each call, in
 * parameter order, and hands them to provideFolderService.
 */
package lv.inbox.v2.folderlist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.datasource.server.FolderService;
import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.network.KtorClientFactory;
import lv.inbox.v2.network.TokenRefreshCoordinator;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FolderServerModule_ProvideFolderServiceFactory implements Factory<FolderService> {
  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  // Resolved again on each get; whether the same client comes back depends on how that binding is
  // scoped.
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<KtorClientFactory> ktorClientFactoryProvider;

  private final Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider;

  public FolderServerModule_ProvideFolderServiceFactory(Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<HttpClient> httpClientProvider, Provider<KtorClientFactory> ktorClientFactoryProvider, Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.httpClientProvider = httpClientProvider;
    this.ktorClientFactoryProvider = ktorClientFactoryProvider;
    this.tokenRefreshCoordinatorProvider = tokenRefreshCoordinatorProvider;
  }

  @Override
  public FolderService get() {
    // No service is cached here, so each get builds through the module anew.
    return provideFolderService(accountManagerSingletonProvider.get(), httpClientProvider.get(), ktorClientFactoryProvider.get(), tokenRefreshCoordinatorProvider.get());
  }

  public static FolderServerModule_ProvideFolderServiceFactory create(Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<HttpClient> httpClientProvider, Provider<KtorClientFactory> ktorClientFactoryProvider, Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    return new FolderServerModule_ProvideFolderServiceFactory(accountManagerSingletonProvider, httpClientProvider, ktorClientFactoryProvider, tokenRefreshCoordinatorProvider);
  }

  public static FolderService provideFolderService(AccountManagerSingleton accountManagerSingleton, HttpClient httpClient, KtorClientFactory ktorClientFactory, TokenRefreshCoordinator tokenRefreshCoordinator) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException at this
    // point.
    return Preconditions.checkNotNullFromProvides(FolderServerModule.INSTANCE.provideFolderService(accountManagerSingleton, httpClient, ktorClientFactory, tokenRefreshCoordinator));
  }
}
