/*
 * Supplies the AuthenticationHelper that InboxFragment and other classes receive. get fetches the
 * application context on each call and hands it through the static helper to the module's
 * authenticationHelper method. No instance is kept here, so any sharing comes from how the
 * component scopes this binding.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.auth.AuthenticationHelper;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MailAppHiltModule_AuthenticationHelperFactory implements Factory<AuthenticationHelper> {
  // Context marked with the application-context qualifier.
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_AuthenticationHelperFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AuthenticationHelper get() {
    return authenticationHelper(appContextProvider.get());
  }

  public static MailAppHiltModule_AuthenticationHelperFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_AuthenticationHelperFactory(appContextProvider);
  }

  // Usable on its own when a context is already at hand, for example outside the component.
  public static AuthenticationHelper authenticationHelper(Context appContext) {
    // A null from the module becomes an exception here rather than an injected null.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.authenticationHelper(appContext));
  }
}
