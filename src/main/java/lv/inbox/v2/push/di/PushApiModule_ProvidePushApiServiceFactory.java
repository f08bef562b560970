/*
 * Supplies a PushApiService to Dagger by passing an HttpClient and the AccountManagerSingleton to
 * PushApiModule.providePushApiService. get() resolves both providers on each call and keeps
 * nothing between calls.
 */
package lv.inbox.v2.push.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.push.api.PushApiService;

/**
 * The factory holds no instance itself. The recorded Singleton scope tells the component to cache
 * the result, and the Named qualifier marks one input as a named binding.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class PushApiModule_ProvidePushApiServiceFactory implements Factory<PushApiService> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public PushApiModule_ProvidePushApiServiceFactory(Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.httpClientProvider = httpClientProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public PushApiService get() {
    // The HttpClient is resolved before the account manager, matching the parameter order of
    // providePushApiService.
    return providePushApiService(httpClientProvider.get(), accountManagerSingletonProvider.get());
  }

  public static PushApiModule_ProvidePushApiServiceFactory create(
      Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new PushApiModule_ProvidePushApiServiceFactory(httpClientProvider, accountManagerSingletonProvider);
  }

  public static PushApiService providePushApiService(HttpClient httpClient,
      AccountManagerSingleton accountManagerSingleton) {
    // If the module returns null, this throws a NullPointerException rather than handing null to
    // the caller.
    return Preconditions.checkNotNullFromProvides(PushApiModule.INSTANCE.providePushApiService(httpClient, accountManagerSingleton));
  }
}
