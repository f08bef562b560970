/*
 * Builds EnvelopeListViewModel from an EnvelopeInteractor and an AccountManagerSingleton: the
 * providers are stored once at construction and queried on each get(), and their values go through
 * newInstance to the view model's constructor.
 */
package lv.inbox.v2.messagelist.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.messagelist.EnvelopeInteractor;

/**
 * No scope is recorded, so every get() creates a separate view model, and keeping one per screen
 * is handled by the view-model wiring in EnvelopeListViewModel_HiltModules.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class EnvelopeListViewModel_Factory implements Factory<EnvelopeListViewModel> {
  private final Provider<EnvelopeInteractor> envelopeInteractorProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public EnvelopeListViewModel_Factory(
      Provider<EnvelopeInteractor> envelopeInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.envelopeInteractorProvider = envelopeInteractorProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public EnvelopeListViewModel get() {
    return newInstance(envelopeInteractorProvider.get(), accountManagerSingletonProvider.get());
  }

  public static EnvelopeListViewModel_Factory create(
      Provider<EnvelopeInteractor> envelopeInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new EnvelopeListViewModel_Factory(envelopeInteractorProvider, accountManagerSingletonProvider);
  }

  /**
   * Being static, this lets code that already holds both dependencies build the view model without
   * going through any provider.
   */
  public static EnvelopeListViewModel newInstance(EnvelopeInteractor envelopeInteractor,
      AccountManagerSingleton accountManagerSingleton) {
    return new EnvelopeListViewModel(envelopeInteractor, accountManagerSingleton);
  }
}
