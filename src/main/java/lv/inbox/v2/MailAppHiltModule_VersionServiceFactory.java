/*
 * Supplies the VersionService: get() takes the application Context from the stored provider and
 * hands it to versionService, which has the MailAppHiltModule singleton build the service and
 * throws if the result is null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.versioncheck.VersionService;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_VersionServiceFactory implements Factory<VersionService> {
  /**
   * Application-qualified Context source, read on every get().
   */
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_VersionServiceFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public VersionService get() {
    return versionService(appContextProvider.get());
  }

  public static MailAppHiltModule_VersionServiceFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_VersionServiceFactory(appContextProvider);
  }

  /**
   * Nothing is cached, so every call reaches the module again.
   */
  public static VersionService versionService(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.versionService(appContext));
  }
}
