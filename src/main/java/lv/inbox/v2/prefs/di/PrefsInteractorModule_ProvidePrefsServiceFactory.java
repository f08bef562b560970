/*
 * Builds a PrefsService from an AccountManagerSingleton and a KtorClientFactory by delegating to
 * PrefsInteractorModule.INSTANCE.providePrefsService. The two dependencies arrive as providers and
 * are only resolved when get() runs. Both are then passed straight to the static
 * providePrefsService, which lets a component call the module method directly with instances it
 * already holds.
 */
package lv.inbox.v2.prefs.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.network.KtorClientFactory;
import lv.inbox.v2.prefs.data.server.PrefsService;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PrefsInteractorModule_ProvidePrefsServiceFactory implements Factory<PrefsService> {
  // Resolved lazily inside get(), so the account manager does not have to exist when the factory
  // is constructed.
  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<KtorClientFactory> clientFactoryProvider;

  public PrefsInteractorModule_ProvidePrefsServiceFactory(Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<KtorClientFactory> clientFactoryProvider) {
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.clientFactoryProvider = clientFactoryProvider;
  }

  @Override
  public PrefsService get() {
    // Java evaluates arguments left to right, so the account manager provider is queried before
    // the client factory provider.
    return providePrefsService(accountManagerSingletonProvider.get(), clientFactoryProvider.get());
  }

  public static PrefsInteractorModule_ProvidePrefsServiceFactory create(Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<KtorClientFactory> clientFactoryProvider) {
    return new PrefsInteractorModule_ProvidePrefsServiceFactory(accountManagerSingletonProvider, clientFactoryProvider);
  }

  public static PrefsService providePrefsService(AccountManagerSingleton accountManagerSingleton, KtorClientFactory clientFactory) {
    // Throws a NullPointerException when the module method returns null.
    return Preconditions.checkNotNullFromProvides(PrefsInteractorModule.INSTANCE.providePrefsService(accountManagerSingleton, clientFactory));
  }
}
