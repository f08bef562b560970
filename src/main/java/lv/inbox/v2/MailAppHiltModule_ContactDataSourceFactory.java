/*
 * Supplies a ContactDataSource.Factory for injection. get obtains the application context from the
 * provider and hands it through the static helper to the module's contactDataSource method.
 * Nothing is cached here, so each get asks the module again, and any single shared instance must
 * come from scoping elsewhere.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.dal.contact.ContactDataSource;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MailAppHiltModule_ContactDataSourceFactory implements Factory<ContactDataSource.Factory> {
  // Application-qualified context, read on each get.
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_ContactDataSourceFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ContactDataSource.Factory get() {
    return contactDataSource(appContextProvider.get());
  }

  public static MailAppHiltModule_ContactDataSourceFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_ContactDataSourceFactory(appContextProvider);
  }

  // Can be called directly with a context, without going through the provider.
  public static ContactDataSource.Factory contactDataSource(Context appContext) {
    // checkNotNullFromProvides throws on a null result instead of returning it.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.contactDataSource(appContext));
  }
}
