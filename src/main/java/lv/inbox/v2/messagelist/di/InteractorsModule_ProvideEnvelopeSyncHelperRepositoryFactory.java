/*
 * Supplies the EnvelopeSyncHelperRepository by resolving the sync helper DAO and the
 * EnvelopeService and passing both to InteractorsModule.provideEnvelopeSyncHelperRepository. The
 * envelope repository factory takes the same two dependency types, so both repositories rely on
 * them. Whether they also share the same instances depends on how those providers are scoped.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.server.EnvelopeService;
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao;
import lv.inbox.v2.sync.envelopes.EnvelopeSyncHelperRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class InteractorsModule_ProvideEnvelopeSyncHelperRepositoryFactory implements Factory<EnvelopeSyncHelperRepository> {
  /**
   * Both providers stay unresolved until get() is called.
   */
  private final Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider;

  private final Provider<EnvelopeService> envelopeServiceProvider;

  public InteractorsModule_ProvideEnvelopeSyncHelperRepositoryFactory(
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider,
      Provider<EnvelopeService> envelopeServiceProvider) {
    this.envelopSyncHelperDaoProvider = envelopSyncHelperDaoProvider;
    this.envelopeServiceProvider = envelopeServiceProvider;
  }

  @Override
  public EnvelopeSyncHelperRepository get() {
    // The DAO provider is resolved before the service provider because Java evaluates arguments
    // left to right.
    return provideEnvelopeSyncHelperRepository(envelopSyncHelperDaoProvider.get(), envelopeServiceProvider.get());
  }

  public static InteractorsModule_ProvideEnvelopeSyncHelperRepositoryFactory create(
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider,
      Provider<EnvelopeService> envelopeServiceProvider) {
    return new InteractorsModule_ProvideEnvelopeSyncHelperRepositoryFactory(envelopSyncHelperDaoProvider, envelopeServiceProvider);
  }

  public static EnvelopeSyncHelperRepository provideEnvelopeSyncHelperRepository(
      EnvelopSyncHelperDao envelopSyncHelperDao, EnvelopeService envelopeService) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(InteractorsModule.INSTANCE.provideEnvelopeSyncHelperRepository(envelopSyncHelperDao, envelopeService));
  }
}
