/*
 * Creates FolderInteractor from a FolderRepository and an AccountManagerSingleton by calling
 * FolderInteractorModule. The constructor only stores the two providers, and get resolves both,
 * repository first, then passes them to the static provideFolderInteractor. That static method can
 * also be called directly by code that already holds both objects.
 */
package lv.inbox.v2.folderlist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.data.FolderInteractor;
import lv.inbox.v2.folderlist.datasource.local.FolderRepository;
import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FolderInteractorModule_ProvideFolderInteractorFactory implements Factory<FolderInteractor> {
  private final Provider<FolderRepository> folderRepositoryProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public FolderInteractorModule_ProvideFolderInteractorFactory(Provider<FolderRepository> folderRepositoryProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public FolderInteractor get() {
    // Both providers are resolved on every call and no result is held, so repeated get calls reach
    // the module each time.
    return provideFolderInteractor(folderRepositoryProvider.get(), accountManagerSingletonProvider.get());
  }

  public static FolderInteractorModule_ProvideFolderInteractorFactory create(Provider<FolderRepository> folderRepositoryProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new FolderInteractorModule_ProvideFolderInteractorFactory(folderRepositoryProvider, accountManagerSingletonProvider);
  }

  public static FolderInteractor provideFolderInteractor(FolderRepository folderRepository, AccountManagerSingleton accountManagerSingleton) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(FolderInteractorModule.INSTANCE.provideFolderInteractor(folderRepository, accountManagerSingleton));
  }
}
