/*
 * Dagger factory for SpamFolderActions.Factory that delegates to the module's
 * spamFolderActionsFactory method with the application-qualified Context from the stored provider.
 * Each get call repeats the provider read and the module call, and nothing is cached. create is
 * the static route to an instance. The static spamFolderActionsFactory method makes the module
 * call directly, and Preconditions.checkNotNullFromProvides throws if the module returns null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.activity.message.action.SpamFolderActions;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_SpamFolderActionsFactoryFactory implements Factory<SpamFolderActions.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_SpamFolderActionsFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public SpamFolderActions.Factory get() {
    return spamFolderActionsFactory(appContextProvider.get());
  }

  public static MailAppHiltModule_SpamFolderActionsFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_SpamFolderActionsFactoryFactory(appContextProvider);
  }

  public static SpamFolderActions.Factory spamFolderActionsFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.spamFolderActionsFactory(appContext));
  }
}
