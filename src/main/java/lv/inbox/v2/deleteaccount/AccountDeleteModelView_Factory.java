/*
 * Creates AccountDeleteModelView instances for Dagger by pulling an AccountDeleteInteractor and
 * the AccountManagerSingleton from their providers and passing them to the view model constructor.
 * Callers either keep the factory made by create or call newInstance with ready arguments.
 */
package lv.inbox.v2.deleteaccount;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AccountDeleteModelView_Factory implements Factory<AccountDeleteModelView> {
  private final Provider<AccountDeleteInteractor> interactorProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public AccountDeleteModelView_Factory(Provider<AccountDeleteInteractor> interactorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.interactorProvider = interactorProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public AccountDeleteModelView get() {
    // No scope metadata is set, so every get() builds a new view model with freshly fetched
    // dependencies.
    return newInstance(interactorProvider.get(), accountManagerSingletonProvider.get());
  }

  public static AccountDeleteModelView_Factory create(
      Provider<AccountDeleteInteractor> interactorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new AccountDeleteModelView_Factory(interactorProvider, accountManagerSingletonProvider);
  }

  public static AccountDeleteModelView newInstance(AccountDeleteInteractor interactor,
      AccountManagerSingleton accountManagerSingleton) {
    // No null check is needed here because a constructor call never yields null.
    return new AccountDeleteModelView(interactor, accountManagerSingleton);
  }
}
