/*
 * Builds FolderRepository from three inputs, the FolderDao, the FolderService and the OutboxDao,
 * through FolderInteractorModule. get resolves the three providers in constructor order on each
 * call and passes the results to provideFolderRepository. A change to the module method's
 * parameters has to be mirrored in the fields, the constructor, create and get.
 */
package lv.inbox.v2.folderlist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.datasource.local.FolderDao;
import lv.inbox.v2.folderlist.datasource.local.FolderRepository;
import lv.inbox.v2.folderlist.datasource.server.FolderService;
import lv.inbox.v2.outbox.data.OutboxDao;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FolderInteractorModule_ProvideFolderRepositoryFactory implements Factory<FolderRepository> {
  private final Provider<FolderDao> folderDaoProvider;

  private final Provider<FolderService> folderServiceProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  public FolderInteractorModule_ProvideFolderRepositoryFactory(Provider<FolderDao> folderDaoProvider, Provider<FolderService> folderServiceProvider, Provider<OutboxDao> outboxDaoProvider) {
    this.folderDaoProvider = folderDaoProvider;
    this.folderServiceProvider = folderServiceProvider;
    this.outboxDaoProvider = outboxDaoProvider;
  }

  @Override
  public FolderRepository get() {
    // Every call resolves all three providers and builds through the module again; this class
    // holds no repository.
    return provideFolderRepository(folderDaoProvider.get(), folderServiceProvider.get(), outboxDaoProvider.get());
  }

  public static FolderInteractorModule_ProvideFolderRepositoryFactory create(Provider<FolderDao> folderDaoProvider, Provider<FolderService> folderServiceProvider, Provider<OutboxDao> outboxDaoProvider) {
    return new FolderInteractorModule_ProvideFolderRepositoryFactory(folderDaoProvider, folderServiceProvider, outboxDaoProvider);
  }

  public static FolderRepository provideFolderRepository(FolderDao folderDao, FolderService folderService, OutboxDao outboxDao) {
    // A null from the module throws NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(FolderInteractorModule.INSTANCE.provideFolderRepository(folderDao, folderService, outboxDao));
  }
}
