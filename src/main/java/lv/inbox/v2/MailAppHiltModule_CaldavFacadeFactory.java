/*
 * Supplies the CalDAV facade factory type used by calendar sync. Each get takes the application
 * context from the provider and passes it through the static helper to the module's caldavFacade
 * method. This class keeps only the provider, so every call returns whatever the module method
 * returns at that moment.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MailAppHiltModule_CaldavFacadeFactory implements Factory<CaldavFacadeInterface.Factory> {
  // Provider of the application-qualified context.
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_CaldavFacadeFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public CaldavFacadeInterface.Factory get() {
    return caldavFacade(appContextProvider.get());
  }

  public static MailAppHiltModule_CaldavFacadeFactory create(Provider<Context> appContextProvider) {
    return new MailAppHiltModule_CaldavFacadeFactory(appContextProvider);
  }

  // Also callable directly with a context, bypassing the provider.
  public static CaldavFacadeInterface.Factory caldavFacade(Context appContext) {
    // A null from the module method makes this throw.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.caldavFacade(appContext));
  }
}
