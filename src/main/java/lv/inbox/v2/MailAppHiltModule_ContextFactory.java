/*
 * Exposes a Context by passing the application-qualified Context from its provider through the
 * module's context method and returning what the module gives back.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_ContextFactory implements Factory<Context> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_ContextFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  /**
   * Each call reads the provider again and calls the module again; this class keeps no result
   * between calls.
   */
  @Override
  public Context get() {
    return context(appContextProvider.get());
  }

  public static MailAppHiltModule_ContextFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_ContextFactory(appContextProvider);
  }

  public static Context context(Context appContext) {
    // A null from the module fails here with NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.context(appContext));
  }
}
