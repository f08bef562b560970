/*
 * Builds the EnvelopeRepository from six inputs: the envelope, outbox, UID set, folder state and
 * sync helper DAOs plus the EnvelopeService. get() resolves every provider and hands the results
 * to InteractorsModule.provideEnvelopeRepository, so the repository combines the datasource.local
 * DAOs with the datasource.server service. Four of the DAO types are ones DatabaseModule builds
 * from EnvelopeDatabase, while the sync helper DAO is built from EnvelopSyncHelperDatabase.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.local.EnvelopeDao;
import lv.inbox.v2.messagelist.datasource.local.EnvelopeRepository;
import lv.inbox.v2.messagelist.datasource.local.FolderStateDao;
import lv.inbox.v2.messagelist.datasource.local.MsgUIDSetDao;
import lv.inbox.v2.messagelist.datasource.server.EnvelopeService;
import lv.inbox.v2.outbox.data.OutboxDao;
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class InteractorsModule_ProvideEnvelopeRepositoryFactory implements Factory<EnvelopeRepository> {
  /**
   * Each provider field is stored as given, and nothing is resolved until get(), so building this
   * factory asks for no DAO or service.
   */
  private final Provider<EnvelopeDao> envelopeDaoProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  private final Provider<EnvelopeService> envelopeServiceProvider;

  private final Provider<MsgUIDSetDao> msgUIDSetDaoProvider;

  private final Provider<FolderStateDao> folderStateDaoProvider;

  private final Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider;

  /**
   * Parameter order must match create and the static provide method, because all three pass the
   * six dependencies by position in the same sequence.
   */
  public InteractorsModule_ProvideEnvelopeRepositoryFactory(
      Provider<EnvelopeDao> envelopeDaoProvider, Provider<OutboxDao> outboxDaoProvider,
      Provider<EnvelopeService> envelopeServiceProvider,
      Provider<MsgUIDSetDao> msgUIDSetDaoProvider,
      Provider<FolderStateDao> folderStateDaoProvider,
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider) {
    this.envelopeDaoProvider = envelopeDaoProvider;
    this.outboxDaoProvider = outboxDaoProvider;
    this.envelopeServiceProvider = envelopeServiceProvider;
    this.msgUIDSetDaoProvider = msgUIDSetDaoProvider;
    this.folderStateDaoProvider = folderStateDaoProvider;
    this.envelopSyncHelperDaoProvider = envelopSyncHelperDaoProvider;
  }

  @Override
  public EnvelopeRepository get() {
    // Arguments are resolved left to right: envelope DAO, outbox DAO, service, UID set DAO, folder
    // state DAO, then sync helper DAO. If one provider throws, the later ones are never asked.
    return provideEnvelopeRepository(envelopeDaoProvider.get(), outboxDaoProvider.get(), envelopeServiceProvider.get(), msgUIDSetDaoProvider.get(), folderStateDaoProvider.get(), envelopSyncHelperDaoProvider.get());
  }

  public static InteractorsModule_ProvideEnvelopeRepositoryFactory create(
      Provider<EnvelopeDao> envelopeDaoProvider, Provider<OutboxDao> outboxDaoProvider,
      Provider<EnvelopeService> envelopeServiceProvider,
      Provider<MsgUIDSetDao> msgUIDSetDaoProvider,
      Provider<FolderStateDao> folderStateDaoProvider,
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider) {
    return new InteractorsModule_ProvideEnvelopeRepositoryFactory(envelopeDaoProvider, outboxDaoProvider, envelopeServiceProvider, msgUIDSetDaoProvider, folderStateDaoProvider, envelopSyncHelperDaoProvider);
  }

  public static EnvelopeRepository provideEnvelopeRepository(EnvelopeDao envelopeDao,
      OutboxDao outboxDao, EnvelopeService envelopeService, MsgUIDSetDao msgUIDSetDao,
      FolderStateDao folderStateDao, EnvelopSyncHelperDao envelopSyncHelperDao) {
    // A null repository from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(InteractorsModule.INSTANCE.provideEnvelopeRepository(envelopeDao, outboxDao, envelopeService, msgUIDSetDao, folderStateDao, envelopSyncHelperDao));
  }
}
