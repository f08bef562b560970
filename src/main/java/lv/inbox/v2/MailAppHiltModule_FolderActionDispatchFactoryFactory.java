/*
 * Dagger factory for FolderActionDispatch.Factory, built by the module's
 * folderActionDispatchFactory method from the application Context that the injected provider
 * supplies. Each get call asks the provider and the module again, because nothing is stored beyond
 * the provider. The static folderActionDispatchFactory method makes the same call with a Context
 * given directly. Preconditions.checkNotNullFromProvides rejects a null returned by the module.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.activity.message.action.FolderActionDispatch;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_FolderActionDispatchFactoryFactory implements Factory<FolderActionDispatch.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_FolderActionDispatchFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public FolderActionDispatch.Factory get() {
    return folderActionDispatchFactory(appContextProvider.get());
  }

  public static MailAppHiltModule_FolderActionDispatchFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_FolderActionDispatchFactoryFactory(appContextProvider);
  }

  public static FolderActionDispatch.Factory folderActionDispatchFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.folderActionDispatchFactory(appContext));
  }
}
