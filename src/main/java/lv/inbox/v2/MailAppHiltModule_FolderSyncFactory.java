/*
 * Supplies a FolderSync by reading an application-qualified Context from its provider and passing
 * it to the module's folderSync method.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folders.data.FolderSync;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_FolderSyncFactory implements Factory<FolderSync> {
  /**
   * Read on each get(), never at construction, so the provider may stay unresolved until a
   * FolderSync is first needed.
   */
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_FolderSyncFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public FolderSync get() {
    return folderSync(appContextProvider.get());
  }

  public static MailAppHiltModule_FolderSyncFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_FolderSyncFactory(appContextProvider);
  }

  public static FolderSync folderSync(Context appContext) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.folderSync(appContext));
  }
}
