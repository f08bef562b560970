/*
 * Supplies a LabelsService that LabelDatabaseModule builds from an HttpClient and an
 * AccountManagerSingleton. Both dependencies arrive as providers and are resolved only when get()
 * runs. They are then handed to the module's method, and a null result is rejected. The scope
 * metadata records the binding as Singleton, but this class keeps no instance of its own, so each
 * get() call reaches the module again.
 */
package lv.inbox.v2.labels.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.labels.data.server.LabelsService;
import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LabelDatabaseModule_ProvideEnvelopeServiceFactory implements Factory<LabelsService> {
  // Only the provider is stored, never the client itself, so each get() asks it again.
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public LabelDatabaseModule_ProvideEnvelopeServiceFactory(
      Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.httpClientProvider = httpClientProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  // The client is resolved before the account manager, matching the parameter order of
  // provideEnvelopeService.
  @Override
  public LabelsService get() {
    return provideEnvelopeService(httpClientProvider.get(), accountManagerSingletonProvider.get());
  }

  public static LabelDatabaseModule_ProvideEnvelopeServiceFactory create(
      Provider<HttpClient> httpClientProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new LabelDatabaseModule_ProvideEnvelopeServiceFactory(httpClientProvider, accountManagerSingletonProvider);
  }

  // Used by get() and by any caller that already holds both dependencies. checkNotNullFromProvides
  // throws NullPointerException if the module returns null, instead of passing the null on.
  public static LabelsService provideEnvelopeService(HttpClient httpClient,
      AccountManagerSingleton accountManagerSingleton) {
    return Preconditions.checkNotNullFromProvides(LabelDatabaseModule.INSTANCE.provideEnvelopeService(httpClient, accountManagerSingleton));
  }
}
