/*
 * Builds a UserDataViewModel by taking a UserDataInteractor and an AccountManagerSingleton from
 * two providers and passing them to the view model's constructor. create stores the providers, get
 * resolves them again on each call, and newInstance makes the plain constructor call that get
 * hands off to.
 */
package lv.inbox.v2.userdata.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class UserDataViewModel_Factory implements Factory<UserDataViewModel> {
  /**
   * get() asks this provider again on every call and the class keeps no interactor of its own, so
   * whether view models share one instance depends on how the provider is bound.
   */
  private final Provider<UserDataInteractor> userDataInteractorProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public UserDataViewModel_Factory(Provider<UserDataInteractor> userDataInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.userDataInteractorProvider = userDataInteractorProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public UserDataViewModel get() {
    // Java evaluates arguments left to right, so the interactor is resolved before the account
    // manager. If the first lookup throws, the second is never made.
    return newInstance(userDataInteractorProvider.get(), accountManagerSingletonProvider.get());
  }

  public static UserDataViewModel_Factory create(
      Provider<UserDataInteractor> userDataInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new UserDataViewModel_Factory(userDataInteractorProvider, accountManagerSingletonProvider);
  }

  public static UserDataViewModel newInstance(UserDataInteractor userDataInteractor,
      AccountManagerSingleton accountManagerSingleton) {
    return new UserDataViewModel(userDataInteractor, accountManagerSingleton);
  }
}
