/*
 * Dagger factory that supplies a ContactObservingImporter. get() asks the injected provider for
 * the application Context and passes it to the static contactObservingImporter, which delegates to
 * MailAppHiltModule's provider method. The constructor and create only store the provider, so each
 * get() queries it and calls the module method again.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.sync.ContactObservingImporter;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MailAppHiltModule_ContactObservingImporterFactory implements Factory<ContactObservingImporter> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_ContactObservingImporterFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ContactObservingImporter get() {
    return contactObservingImporter(appContextProvider.get());
  }

  public static MailAppHiltModule_ContactObservingImporterFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_ContactObservingImporterFactory(appContextProvider);
  }

  public static ContactObservingImporter contactObservingImporter(Context appContext) {
    // checkNotNullFromProvides turns a null from the module method into an exception here, so
    // callers never receive a null.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.contactObservingImporter(appContext));
  }
}
