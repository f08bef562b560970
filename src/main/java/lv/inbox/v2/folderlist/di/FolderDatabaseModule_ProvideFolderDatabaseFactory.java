/*
 * Builds the FolderDatabase through FolderDatabaseModule from a Context; the ApplicationContext
 * qualifier recorded above says which Context binding appContextProvider resolves.
 */
package lv.inbox.v2.folderlist.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.datasource.local.FolderDatabase;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FolderDatabaseModule_ProvideFolderDatabaseFactory implements Factory<FolderDatabase> {
  private final Provider<Context> appContextProvider;

  public FolderDatabaseModule_ProvideFolderDatabaseFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public FolderDatabase get() {
    // Each call pulls the context and asks the module again; nothing is cached here, so the
    // singleton scope is not enforced by this class.
    return provideFolderDatabase(appContextProvider.get());
  }

  public static FolderDatabaseModule_ProvideFolderDatabaseFactory create(Provider<Context> appContextProvider) {
    return new FolderDatabaseModule_ProvideFolderDatabaseFactory(appContextProvider);
  }

  public static FolderDatabase provideFolderDatabase(Context appContext) {
    // A null from the module throws NullPointerException here instead of reaching an injection
    // site.
    return Preconditions.checkNotNullFromProvides(FolderDatabaseModule.INSTANCE.provideFolderDatabase(appContext));
  }
}
