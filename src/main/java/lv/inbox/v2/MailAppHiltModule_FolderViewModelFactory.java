/*
 * Dagger factory for FolderViewModel.JFactory, obtained from the module's folderViewModel method
 * with the application-qualified Context. get passes the provider's current Context through on
 * each call and caches no result. create and the public constructor both only store the provider.
 * The static folderViewModel method exposes the same module call directly and fails if the module
 * returns null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folders.FolderViewModel;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_FolderViewModelFactory implements Factory<FolderViewModel.JFactory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_FolderViewModelFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public FolderViewModel.JFactory get() {
    return folderViewModel(appContextProvider.get());
  }

  public static MailAppHiltModule_FolderViewModelFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_FolderViewModelFactory(appContextProvider);
  }

  public static FolderViewModel.JFactory folderViewModel(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.folderViewModel(appContext));
  }
}
