/*
 * Supplies a LocalSentContactDatabase built from an application-qualified Context through the
 * module's localSentContactDatabase method. Its ScopeMetadata names javax.inject.Singleton, but
 * get() itself keeps nothing: every call reads the provider and calls the module again, so any
 * one-instance guarantee has to come from whatever holds this factory.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.sync.contacts.data.LocalSentContactDatabase;

@ScopeMetadata(
    "javax.inject.Singleton"
)
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_LocalSentContactDatabaseFactory implements Factory<LocalSentContactDatabase> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_LocalSentContactDatabaseFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public LocalSentContactDatabase get() {
    return localSentContactDatabase(appContextProvider.get());
  }

  public static MailAppHiltModule_LocalSentContactDatabaseFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_LocalSentContactDatabaseFactory(appContextProvider);
  }

  /**
   * Calling this static method directly goes straight to the module each time, with no scoping
   * applied.
   */
  public static LocalSentContactDatabase localSentContactDatabase(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.localSentContactDatabase(appContext));
  }
}
