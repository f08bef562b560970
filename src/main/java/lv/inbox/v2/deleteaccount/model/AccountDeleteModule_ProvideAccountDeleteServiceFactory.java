/*
 * Provides the AccountDeleteService from an HttpClient and the AccountManagerSingleton, both
 * fetched from providers and passed to AccountDeleteModule's provideAccountDeleteService. Through
 * the interactor factory, this service feeds the AccountDeleteInteractor that
 * AccountDeleteModelView receives.
 */
package lv.inbox.v2.deleteaccount.model;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.deleteaccount.AccountDeleteService;
import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AccountDeleteModule_ProvideAccountDeleteServiceFactory implements Factory<AccountDeleteService> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public AccountDeleteModule_ProvideAccountDeleteServiceFactory(
      Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.httpClientProvider = httpClientProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public AccountDeleteService get() {
    // Both providers are queried on every call, in argument order: the HttpClient first, then the
    // account manager. No instance is kept here.
    return provideAccountDeleteService(httpClientProvider.get(), accountManagerSingletonProvider.get());
  }

  public static AccountDeleteModule_ProvideAccountDeleteServiceFactory create(
      Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new AccountDeleteModule_ProvideAccountDeleteServiceFactory(httpClientProvider, accountManagerSingletonProvider);
  }

  public static AccountDeleteService provideAccountDeleteService(HttpClient httpClient,
      AccountManagerSingleton accountManagerSingleton) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AccountDeleteModule.INSTANCE.provideAccountDeleteService(httpClient, accountManagerSingleton));
  }
}
