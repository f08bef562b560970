/*
 * Supplies a Prefs object for injection: get() asks its stored provider for the application
 * Context and hands it to the static prefs method, which calls the MailAppHiltModule singleton and
 * rejects a null result.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.util.Prefs;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_PrefsFactory implements Factory<Prefs> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_PrefsFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public Prefs get() {
    return prefs(appContextProvider.get());
  }

  public static MailAppHiltModule_PrefsFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_PrefsFactory(appContextProvider);
  }

  /**
   * Callable without a factory instance when a Context is already at hand; nothing is cached here,
   * so every call reaches the module again.
   */
  public static Prefs prefs(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.prefs(appContext));
  }
}
