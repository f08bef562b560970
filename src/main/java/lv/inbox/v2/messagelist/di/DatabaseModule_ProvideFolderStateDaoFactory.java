/*
 * Builds a FolderStateDao for Dagger from the same EnvelopeDatabase type that also backs the
 * envelope list, outbox, promotion list and UID set DAO factories. get() resolves the database
 * provider and delegates to DatabaseModule.provideFolderStateDao.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase;
import lv.inbox.v2.messagelist.datasource.local.FolderStateDao;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideFolderStateDaoFactory implements Factory<FolderStateDao> {
  private final Provider<EnvelopeDatabase> databaseProvider;

  public DatabaseModule_ProvideFolderStateDaoFactory(Provider<EnvelopeDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FolderStateDao get() {
    // Nothing is cached here, so a repeated get() calls the module method again with whatever
    // database the provider returns.
    return provideFolderStateDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideFolderStateDaoFactory create(
      Provider<EnvelopeDatabase> databaseProvider) {
    return new DatabaseModule_ProvideFolderStateDaoFactory(databaseProvider);
  }

  public static FolderStateDao provideFolderStateDao(EnvelopeDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideFolderStateDao(database));
  }
}
