/*
 * Supplies a UserPrefs.Factory from an application-qualified Context: get() pulls the Context from
 * the stored provider and forwards it to the static getUserPrefsFactory, which calls the module's
 * method of the same name.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.util.UserPrefs;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_GetUserPrefsFactoryFactory implements Factory<UserPrefs.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_GetUserPrefsFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  /**
   * No caching here: two calls to get() make two module calls, and whether they return the same
   * factory is up to the module.
   */
  @Override
  public UserPrefs.Factory get() {
    return getUserPrefsFactory(appContextProvider.get());
  }

  public static MailAppHiltModule_GetUserPrefsFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_GetUserPrefsFactoryFactory(appContextProvider);
  }

  public static UserPrefs.Factory getUserPrefsFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.getUserPrefsFactory(appContext));
  }
}
