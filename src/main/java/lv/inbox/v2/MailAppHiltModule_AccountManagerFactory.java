/*
 * Supplies an AccountManager for injection. get reads the application context from its provider
 * and passes it through the static helper to the module's accountManager method. The provider is
 * read again on every get, so this class caches nothing.
 */
package lv.inbox.v2;

import android.accounts.AccountManager;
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
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MailAppHiltModule_AccountManagerFactory implements Factory<AccountManager> {
  // Provides the context qualified as the application context, as the qualifier metadata records.
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_AccountManagerFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AccountManager get() {
    return accountManager(appContextProvider.get());
  }

  public static MailAppHiltModule_AccountManagerFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_AccountManagerFactory(appContextProvider);
  }

  // Can be called directly with a context, skipping the provider.
  public static AccountManager accountManager(Context appContext) {
    // If the module method returns null, checkNotNullFromProvides throws instead of letting null
    // be injected.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.accountManager(appContext));
  }
}
