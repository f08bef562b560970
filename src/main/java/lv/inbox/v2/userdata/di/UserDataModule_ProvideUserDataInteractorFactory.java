/*
 * Produces the singleton-scoped UserDataInteractor by resolving an AccountManagerSingleton, a
 * UserDataRepository and a TokenRefreshCoordinator, then passing them to UserDataModule's provider
 * method. In this document the repository comes from the repository factory, and that factory
 * needs the UserDataService factory. Building an interactor can therefore pull in that whole
 * chain. create stores the three providers, get resolves them on each call, and the static
 * provideUserDataInteractor makes the module call and checks the result for null.
 */
package lv.inbox.v2.userdata.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.network.TokenRefreshCoordinator;
import lv.inbox.v2.userdata.data.UserDataInteractor;
import lv.inbox.v2.userdata.data.UserDataRepository;

/**
 * The Singleton scope is recorded here as metadata only. This class itself keeps no instance
 * between get() calls.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class UserDataModule_ProvideUserDataInteractorFactory implements Factory<UserDataInteractor> {
  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider;

  public UserDataModule_ProvideUserDataInteractorFactory(
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.tokenRefreshCoordinatorProvider = tokenRefreshCoordinatorProvider;
  }

  @Override
  public UserDataInteractor get() {
    // The providers are resolved in argument order: account manager, then repository, then token
    // coordinator. An exception from one skips those after it.
    return provideUserDataInteractor(accountManagerSingletonProvider.get(), userDataRepositoryProvider.get(), tokenRefreshCoordinatorProvider.get());
  }

  public static UserDataModule_ProvideUserDataInteractorFactory create(
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<UserDataRepository> userDataRepositoryProvider,
      Provider<TokenRefreshCoordinator> tokenRefreshCoordinatorProvider) {
    return new UserDataModule_ProvideUserDataInteractorFactory(accountManagerSingletonProvider, userDataRepositoryProvider, tokenRefreshCoordinatorProvider);
  }

  public static UserDataInteractor provideUserDataInteractor(
      AccountManagerSingleton accountManagerSingleton, UserDataRepository userDataRepository,
      TokenRefreshCoordinator tokenRefreshCoordinator) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null interactor never reaches a caller.
    return Preconditions.checkNotNullFromProvides(UserDataModule.INSTANCE.provideUserDataInteractor(accountManagerSingleton, userDataRepository, tokenRefreshCoordinator));
  }
}
