/*
 * Supplies a SyncPermissions object by handing an application-qualified Context to the module's
 * inboxPermissions method. The provider is stored by the constructor or create() and read only
 * inside get().
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.auth.SyncPermissions;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_InboxPermissionsFactory implements Factory<SyncPermissions> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_InboxPermissionsFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public SyncPermissions get() {
    return inboxPermissions(appContextProvider.get());
  }

  public static MailAppHiltModule_InboxPermissionsFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_InboxPermissionsFactory(appContextProvider);
  }

  /**
   * Static entry point that skips the provider; it still turns a null module result into a
   * NullPointerException, so the returned value is never null.
   */
  public static SyncPermissions inboxPermissions(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.inboxPermissions(appContext));
  }
}
