/*
 * Dagger factory for UnsubscribeAction.Factory that delegates to the module's
 * unsubscribeActionFactory method with the application-qualified Context supplied by the stored
 * provider. get makes that call again on each request, and no result is kept here. create and the
 * constructor only store the provider. The static unsubscribeActionFactory method makes the same
 * call with a Context given directly and rejects a null from the module.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.activity.message.action.UnsubscribeAction;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_UnsubscribeActionFactoryFactory implements Factory<UnsubscribeAction.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_UnsubscribeActionFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public UnsubscribeAction.Factory get() {
    return unsubscribeActionFactory(appContextProvider.get());
  }

  public static MailAppHiltModule_UnsubscribeActionFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_UnsubscribeActionFactoryFactory(appContextProvider);
  }

  public static UnsubscribeAction.Factory unsubscribeActionFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.unsubscribeActionFactory(appContext));
  }
}
