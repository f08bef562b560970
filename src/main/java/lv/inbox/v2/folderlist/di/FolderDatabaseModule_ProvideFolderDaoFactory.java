/*
 * Supplies FolderDao from a FolderDatabase by delegating to FolderDatabaseModule. get pulls the
 * database from its provider on each call, and this class keeps no instance.
 */
package lv.inbox.v2.folderlist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.datasource.local.FolderDao;
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FolderDatabaseModule_ProvideFolderDaoFactory implements Factory<FolderDao> {
  private final Provider<FolderDatabase> databaseProvider;

  public FolderDatabaseModule_ProvideFolderDaoFactory(Provider<FolderDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FolderDao get() {
    return provideFolderDao(databaseProvider.get());
  }

  public static FolderDatabaseModule_ProvideFolderDaoFactory create(Provider<FolderDatabase> databaseProvider) {
    return new FolderDatabaseModule_ProvideFolderDaoFactory(databaseProvider);
  }

  public static FolderDao provideFolderDao(FolderDatabase database) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so a null
    // DAO never reaches a consumer.
    return Preconditions.checkNotNullFromProvides(FolderDatabaseModule.INSTANCE.provideFolderDao(database));
  }
}
