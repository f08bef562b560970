/*
 * Supplies the EnvelopSyncHelperDao by fetching an EnvelopSyncHelperDatabase from its provider on
 * every get() and handing it to DatabaseModule.provideEnvelopeSyncHelperDao. The database type
 * here differs from the EnvelopeDatabase used by the other DAO factories in this package, so this
 * DAO is built from a separate database type.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase;
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperDao;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideEnvelopeSyncHelperDaoFactory implements Factory<EnvelopSyncHelperDao> {
  /**
   * The provider is kept instead of a database instance, so resolution waits until get() is
   * called.
   */
  private final Provider<EnvelopSyncHelperDatabase> databaseProvider;

  public DatabaseModule_ProvideEnvelopeSyncHelperDaoFactory(
      Provider<EnvelopSyncHelperDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public EnvelopSyncHelperDao get() {
    return provideEnvelopeSyncHelperDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideEnvelopeSyncHelperDaoFactory create(
      Provider<EnvelopSyncHelperDatabase> databaseProvider) {
    return new DatabaseModule_ProvideEnvelopeSyncHelperDaoFactory(databaseProvider);
  }

  public static EnvelopSyncHelperDao provideEnvelopeSyncHelperDao(
      EnvelopSyncHelperDatabase database) {
    // A null from the module method makes this throw NullPointerException instead of returning it.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideEnvelopeSyncHelperDao(database));
  }
}
