/*
 * Supplies a LoginRepository to the dependency graph by handing the Oauth2ApiService and
 * AccountManagerSingleton from its two providers to InteractorsModule.provideLoginRepository. The
 * static create method builds the factory, get resolves both providers on every call, and the
 * static provideLoginRepository can be called directly when both arguments are already at hand.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.login.LoginRepository;
import lv.inbox.v2.login.api.Oauth2ApiService;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class InteractorsModule_ProvideLoginRepositoryFactory implements Factory<LoginRepository> {
  private final Provider<Oauth2ApiService> oauth2ApiServiceProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public InteractorsModule_ProvideLoginRepositoryFactory(
      Provider<Oauth2ApiService> oauth2ApiServiceProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.oauth2ApiServiceProvider = oauth2ApiServiceProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public LoginRepository get() {
    // Nothing is cached here: each call resolves both providers again and asks the module for a
    // repository, so any single-instance reuse comes from how the graph wraps this factory.
    return provideLoginRepository(oauth2ApiServiceProvider.get(), accountManagerSingletonProvider.get());
  }

  public static InteractorsModule_ProvideLoginRepositoryFactory create(
      Provider<Oauth2ApiService> oauth2ApiServiceProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new InteractorsModule_ProvideLoginRepositoryFactory(oauth2ApiServiceProvider, accountManagerSingletonProvider);
  }

  public static LoginRepository provideLoginRepository(Oauth2ApiService oauth2ApiService,
      AccountManagerSingleton accountManagerSingleton) {
    // A null returned by the module method is turned into a NullPointerException here instead of
    // reaching callers.
    return Preconditions.checkNotNullFromProvides(InteractorsModule.INSTANCE.provideLoginRepository(oauth2ApiService, accountManagerSingleton));
  }
}
