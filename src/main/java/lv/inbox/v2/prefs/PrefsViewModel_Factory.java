/*
 * Creates PrefsViewModel instances from a PrefsInteractor and the account manager singleton. get()
 * resolves both providers each time and passes them to newInstance, which calls the constructor
 * directly. The empty scope and qualifier metadata mark an unscoped, unqualified binding, so each
 * get() yields a new view model.
 */
package lv.inbox.v2.prefs;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PrefsViewModel_Factory implements Factory<PrefsViewModel> {
  private final Provider<PrefsInteractor> interactorProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public PrefsViewModel_Factory(Provider<PrefsInteractor> interactorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.interactorProvider = interactorProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public PrefsViewModel get() {
    // The interactor is resolved before the account manager, and every call returns a distinct
    // PrefsViewModel.
    return newInstance(interactorProvider.get(), accountManagerSingletonProvider.get());
  }

  public static PrefsViewModel_Factory create(Provider<PrefsInteractor> interactorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new PrefsViewModel_Factory(interactorProvider, accountManagerSingletonProvider);
  }

  public static PrefsViewModel newInstance(PrefsInteractor interactor,
      AccountManagerSingleton accountManagerSingleton) {
    // The result comes straight from a constructor, so no null check is needed.
    return new PrefsViewModel(interactor, accountManagerSingleton);
  }
}
