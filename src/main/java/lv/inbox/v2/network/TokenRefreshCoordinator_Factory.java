/*
 * Builds the TokenRefreshCoordinator from the AccountManagerSingleton, the LoginRepository and the
 * AuthBus, the same bus type that SomeHolderVM receives. The LoginRepository comes from
 * InteractorsModule_ProvideLoginRepositoryFactory, and the finished coordinator is one of the
 * inputs ServerModule_ProvideEnvelopeServiceFactory passes on when building the EnvelopeService.
 */
package lv.inbox.v2.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.login.LoginRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class TokenRefreshCoordinator_Factory implements Factory<TokenRefreshCoordinator> {
  private final Provider<AccountManagerSingleton> accountManagerProvider;

  private final Provider<LoginRepository> loginRepositoryProvider;

  private final Provider<AuthBus> authBusProvider;

  public TokenRefreshCoordinator_Factory(Provider<AccountManagerSingleton> accountManagerProvider,
      Provider<LoginRepository> loginRepositoryProvider, Provider<AuthBus> authBusProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.loginRepositoryProvider = loginRepositoryProvider;
    this.authBusProvider = authBusProvider;
  }

  @Override
  public TokenRefreshCoordinator get() {
    // All three providers are resolved on every call; this class keeps no instance of its own.
    return newInstance(accountManagerProvider.get(), loginRepositoryProvider.get(), authBusProvider.get());
  }

  public static TokenRefreshCoordinator_Factory create(
      Provider<AccountManagerSingleton> accountManagerProvider,
      Provider<LoginRepository> loginRepositoryProvider, Provider<AuthBus> authBusProvider) {
    return new TokenRefreshCoordinator_Factory(accountManagerProvider, loginRepositoryProvider, authBusProvider);
  }

  public static TokenRefreshCoordinator newInstance(AccountManagerSingleton accountManager,
      LoginRepository loginRepository, AuthBus authBus) {
    // A constructor call cannot return null, so unlike the module-backed factories no null check
    // is needed here.
    return new TokenRefreshCoordinator(accountManager, loginRepository, authBus);
  }
}
