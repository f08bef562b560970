/*
 * Provides the AccountDeleteInteractor by taking an AccountDeleteService from its provider and
 * handing it to AccountDeleteModule's provideAccountDeleteInteractor. The static provide method
 * checks the result for null. A module that returns null therefore fails here with a
 * NullPointerException instead of passing null on to dependents.
 */
package lv.inbox.v2.deleteaccount.model;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.deleteaccount.AccountDeleteInteractor;
import lv.inbox.v2.deleteaccount.AccountDeleteService;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AccountDeleteModule_ProvideAccountDeleteInteractorFactory implements Factory<AccountDeleteInteractor> {
  private final Provider<AccountDeleteService> accountDeleteServiceProvider;

  public AccountDeleteModule_ProvideAccountDeleteInteractorFactory(
      Provider<AccountDeleteService> accountDeleteServiceProvider) {
    this.accountDeleteServiceProvider = accountDeleteServiceProvider;
  }

  @Override
  public AccountDeleteInteractor get() {
    // A new interactor is built on each call. The Singleton scope metadata causes no caching
    // inside this class.
    return provideAccountDeleteInteractor(accountDeleteServiceProvider.get());
  }

  public static AccountDeleteModule_ProvideAccountDeleteInteractorFactory create(
      Provider<AccountDeleteService> accountDeleteServiceProvider) {
    return new AccountDeleteModule_ProvideAccountDeleteInteractorFactory(accountDeleteServiceProvider);
  }

  public static AccountDeleteInteractor provideAccountDeleteInteractor(
      AccountDeleteService accountDeleteService) {
    return Preconditions.checkNotNullFromProvides(AccountDeleteModule.INSTANCE.provideAccountDeleteInteractor(accountDeleteService));
  }
}
