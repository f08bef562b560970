/*
 * Supplies a NotificationRegistrant.Factory built from an application-qualified Context. The
 * constructor and create() store only the provider; the Context is fetched when get() runs and
 * passed on to the static notificationRegistrantFactory, which calls the module and null-checks
 * its result.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.notification.NotificationRegistrant;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_NotificationRegistrantFactoryFactory implements Factory<NotificationRegistrant.Factory> {
  /**
   * Not read at construction, so building this factory does not require a Context to exist yet.
   */
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_NotificationRegistrantFactoryFactory(
      Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public NotificationRegistrant.Factory get() {
    return notificationRegistrantFactory(appContextProvider.get());
  }

  public static MailAppHiltModule_NotificationRegistrantFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_NotificationRegistrantFactoryFactory(appContextProvider);
  }

  public static NotificationRegistrant.Factory notificationRegistrantFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.notificationRegistrantFactory(appContext));
  }
}
