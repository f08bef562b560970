/*
 * Builds the AliasSignatureService for Dagger by fetching an HttpClient and the
 * AccountManagerSingleton from their providers and passing both to the module's
 * provideAliasSignatureService. A component can either hold the factory made by create or call the
 * static provideAliasSignatureService directly. Both paths end in the same null check.
 */
package lv.inbox.v2.compose.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.compose.api.AliasSignatureService;
import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AliasSignatureModule_ProvideAliasSignatureServiceFactory implements Factory<AliasSignatureService> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public AliasSignatureModule_ProvideAliasSignatureServiceFactory(
      Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.httpClientProvider = httpClientProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public AliasSignatureService get() {
    // Each call asks both providers afresh and builds a new service. This class keeps no instance,
    // even though the binding carries Singleton scope metadata.
    return provideAliasSignatureService(httpClientProvider.get(), accountManagerSingletonProvider.get());
  }

  public static AliasSignatureModule_ProvideAliasSignatureServiceFactory create(
      Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new AliasSignatureModule_ProvideAliasSignatureServiceFactory(httpClientProvider, accountManagerSingletonProvider);
  }

  public static AliasSignatureService provideAliasSignatureService(HttpClient httpClient,
      AccountManagerSingleton accountManagerSingleton) {
    // Throws NullPointerException if the module method returns null, so a null result never
    // reaches dependents.
    return Preconditions.checkNotNullFromProvides(AliasSignatureModule.INSTANCE.provideAliasSignatureService(httpClient, accountManagerSingleton));
  }
}
