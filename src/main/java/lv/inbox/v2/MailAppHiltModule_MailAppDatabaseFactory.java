/*
 * Supplies a MailAppDatabase by giving an application-qualified Context to the module's
 * mailAppDatabase method. Unlike the sent-contact database factory, no scope is recorded here, and
 * get() keeps no instance, so each call reaches the module again.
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
public final class MailAppHiltModule_MailAppDatabaseFactory implements Factory<MailAppDatabase> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_MailAppDatabaseFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public MailAppDatabase get() {
    return mailAppDatabase(appContextProvider.get());
  }

  public static MailAppHiltModule_MailAppDatabaseFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_MailAppDatabaseFactory(appContextProvider);
  }

  public static MailAppDatabase mailAppDatabase(Context appContext) {
    // A null database from the module ends in NullPointerException.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.mailAppDatabase(appContext));
  }
}
