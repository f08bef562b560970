/*
 * Builds FolderViewModel for Dagger from four providers. The constructor only keeps the providers.
 * get asks each one for its value at that moment and passes the four values to newInstance, in the
 * order the FolderViewModel constructor takes them. FolderUiBridge is marked @Singleton, so within
 * its component every view model built this way gets the same bridge.
 */
package lv.inbox.v2.folderlist.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.outbox.data.OutboxDao;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FolderViewModel_Factory implements Factory<FolderViewModel> {
  // Providers are resolved lazily: nothing is created until get runs.
  private final Provider<FolderInteractor> folderInteractorProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<FolderUiBridge> folderUiBridgeProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  public FolderViewModel_Factory(Provider<FolderInteractor> folderInteractorProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<FolderUiBridge> folderUiBridgeProvider, Provider<OutboxDao> outboxDaoProvider) {
    this.folderInteractorProvider = folderInteractorProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.folderUiBridgeProvider = folderUiBridgeProvider;
    this.outboxDaoProvider = outboxDaoProvider;
  }

  @Override
  public FolderViewModel get() {
    // Each call builds a new FolderViewModel. Whether a dependency is new or shared depends on how
    // its binding is scoped.
    return newInstance(folderInteractorProvider.get(), accountManagerSingletonProvider.get(), folderUiBridgeProvider.get(), outboxDaoProvider.get());
  }

  public static FolderViewModel_Factory create(Provider<FolderInteractor> folderInteractorProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<FolderUiBridge> folderUiBridgeProvider, Provider<OutboxDao> outboxDaoProvider) {
    // Returns a new factory on each call; unlike the key module's factory, it is not cached.
    return new FolderViewModel_Factory(folderInteractorProvider, accountManagerSingletonProvider, folderUiBridgeProvider, outboxDaoProvider);
  }

  // Lets callers build the view model from ready values without providers.
  public static FolderViewModel newInstance(FolderInteractor folderInteractor, AccountManagerSingleton accountManagerSingleton, FolderUiBridge folderUiBridge, OutboxDao outboxDao) {
    return new FolderViewModel(folderInteractor, accountManagerSingleton, folderUiBridge, outboxDao);
  }
}
