/*
 * Builds DatabaseCleanupManager from eight DAOs covering envelopes, folders, user labels, envelope
 * sync state, message UID sets, folder state, outbox and promotion lists. Each DAO arrives as a
 * provider and is resolved only in get(), which passes all eight to the constructor in a fixed
 * order. The binding is recorded as Singleton-scoped, yet this class keeps no instance. Each get()
 * call resolves every provider and constructs a new manager, so sharing one manager depends on the
 * caller.
 */
package lv.inbox.v2.login;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.datasource.local.FolderDao;
import lv.inbox.v2.labels.data.local.UserLabelsDao;
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDao;
import lv.inbox.v2.messagelist.datasource.local.FolderStateDao;
import lv.inbox.v2.messagelist.datasource.local.MsgUIDSetDao;
import lv.inbox.v2.outbox.data.OutboxDao;
import lv.inbox.v2.promotion.data.PromotionListDao;
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DatabaseCleanupManager_Factory implements Factory<DatabaseCleanupManager> {
  // One provider per DAO the manager receives. The fields mirror the constructor parameters one
  // for one.
  private final Provider<EnvelopeDao> envelopeDaoProvider;

  private final Provider<FolderDao> folderDaoProvider;

  private final Provider<UserLabelsDao> userLabelsDaoProvider;

  private final Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider;

  private final Provider<MsgUIDSetDao> msgUIDSetDaoProvider;

  private final Provider<FolderStateDao> folderStateDaoProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  private final Provider<PromotionListDao> promotionListDaoProvider;

  // Only stores the providers. No DAO is resolved until get() runs, so building the factory
  // touches no database.
  public DatabaseCleanupManager_Factory(Provider<EnvelopeDao> envelopeDaoProvider,
      Provider<FolderDao> folderDaoProvider, Provider<UserLabelsDao> userLabelsDaoProvider,
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider,
      Provider<MsgUIDSetDao> msgUIDSetDaoProvider, Provider<FolderStateDao> folderStateDaoProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<PromotionListDao> promotionListDaoProvider) {
    this.envelopeDaoProvider = envelopeDaoProvider;
    this.folderDaoProvider = folderDaoProvider;
    this.userLabelsDaoProvider = userLabelsDaoProvider;
    this.envelopSyncHelperDaoProvider = envelopSyncHelperDaoProvider;
    this.msgUIDSetDaoProvider = msgUIDSetDaoProvider;
    this.folderStateDaoProvider = folderStateDaoProvider;
    this.outboxDaoProvider = outboxDaoProvider;
    this.promotionListDaoProvider = promotionListDaoProvider;
  }

  // Resolves all eight DAOs in constructor order each time it runs. No null check is applied,
  // since the result comes from a constructor.
  @Override
  public DatabaseCleanupManager get() {
    return newInstance(envelopeDaoProvider.get(), folderDaoProvider.get(), userLabelsDaoProvider.get(), envelopSyncHelperDaoProvider.get(), msgUIDSetDaoProvider.get(), folderStateDaoProvider.get(), outboxDaoProvider.get(), promotionListDaoProvider.get());
  }

  // Same as the constructor. The eight providers are matched by position, so they must follow the
  // field order.
  public static DatabaseCleanupManager_Factory create(Provider<EnvelopeDao> envelopeDaoProvider,
      Provider<FolderDao> folderDaoProvider, Provider<UserLabelsDao> userLabelsDaoProvider,
      Provider<EnvelopSyncHelperDao> envelopSyncHelperDaoProvider,
      Provider<MsgUIDSetDao> msgUIDSetDaoProvider, Provider<FolderStateDao> folderStateDaoProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<PromotionListDao> promotionListDaoProvider) {
    return new DatabaseCleanupManager_Factory(envelopeDaoProvider, folderDaoProvider, userLabelsDaoProvider, envelopSyncHelperDaoProvider, msgUIDSetDaoProvider, folderStateDaoProvider, outboxDaoProvider, promotionListDaoProvider);
  }

  // Builds the manager from already-resolved DAOs without going through the providers. The
  // argument order is fixed by the DatabaseCleanupManager constructor.
  public static DatabaseCleanupManager newInstance(EnvelopeDao envelopeDao, FolderDao folderDao,
      UserLabelsDao userLabelsDao, EnvelopSyncHelperDao envelopSyncHelperDao,
      MsgUIDSetDao msgUIDSetDao, FolderStateDao folderStateDao, OutboxDao outboxDao,
      PromotionListDao promotionListDao) {
    return new DatabaseCleanupManager(envelopeDao, folderDao, userLabelsDao, envelopSyncHelperDao, msgUIDSetDao, folderStateDao, outboxDao, promotionListDao);
  }
}
