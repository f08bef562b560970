package lv.inbox.v2.subscription.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.subscription.service.PurchaseService;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PurchaseModule_ProvidePurchaseServiceFactory implements Factory<PurchaseService> {
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public PurchaseModule_ProvidePurchaseServiceFactory(Provider<HttpClient> httpClientProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.httpClientProvider = httpClientProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public PurchaseService get() {
    return providePurchaseService(httpClientProvider.get(), accountManagerSingletonProvider.get());
  }

  public static PurchaseModule_ProvidePurchaseServiceFactory create(Provider<HttpClient> httpClientProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new PurchaseModule_ProvidePurchaseServiceFactory(httpClientProvider, accountManagerSingletonProvider);
  }

  public static PurchaseService providePurchaseService(HttpClient httpClient, AccountManagerSingleton accountManagerSingleton) {
    return Preconditions.checkNotNullFromProvides(PurchaseModule.INSTANCE.providePurchaseService(httpClient, accountManagerSingleton));
  }
}
