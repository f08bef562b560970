/*
 * Assembles the EnvelopeInteractor from three collaborators: the envelope repository, the account
 * manager singleton and the envelope sync helper repository. get() resolves each provider and
 * passes the results to InteractorsModule.provideEnvelopeInteractor. InteractorsModule also has
 * provide methods for both repositories, fed by the envelope DAOs and the sync helper DAO. As a
 * result, this interactor sits on top of both the main envelope storage and the sync helper
 * storage.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.messagelist.EnvelopeInteractor;
import lv.inbox.v2.messagelist.datasource.local.EnvelopeRepository;
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class InteractorsModule_ProvideEnvelopeInteractorFactory implements Factory<EnvelopeInteractor> {
  /**
   * The three providers are stored unresolved, and none is asked for a value until get() runs.
   */
  private final Provider<EnvelopeRepository> envelopeRepositoryProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider;

  public InteractorsModule_ProvideEnvelopeInteractorFactory(
      Provider<EnvelopeRepository> envelopeRepositoryProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider) {
    this.envelopeRepositoryProvider = envelopeRepositoryProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.envelopeSyncHelperRepositoryProvider = envelopeSyncHelperRepositoryProvider;
  }

  @Override
  public EnvelopeInteractor get() {
    // Java evaluates these arguments left to right, so the repository is resolved first, then the
    // account manager, then the sync helper repository. If one provider throws, the later ones are
    // never asked.
    return provideEnvelopeInteractor(envelopeRepositoryProvider.get(), accountManagerSingletonProvider.get(), envelopeSyncHelperRepositoryProvider.get());
  }

  public static InteractorsModule_ProvideEnvelopeInteractorFactory create(
      Provider<EnvelopeRepository> envelopeRepositoryProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<EnvelopeSyncHelperRepository> envelopeSyncHelperRepositoryProvider) {
    return new InteractorsModule_ProvideEnvelopeInteractorFactory(envelopeRepositoryProvider, accountManagerSingletonProvider, envelopeSyncHelperRepositoryProvider);
  }

  public static EnvelopeInteractor provideEnvelopeInteractor(
      EnvelopeRepository envelopeRepository, AccountManagerSingleton accountManagerSingleton,
      EnvelopeSyncHelperRepository envelopeSyncHelperRepository) {
    // A null from the module ends in NullPointerException here.
    return Preconditions.checkNotNullFromProvides(InteractorsModule.INSTANCE.provideEnvelopeInteractor(envelopeRepository, accountManagerSingleton, envelopeSyncHelperRepository));
  }
}
