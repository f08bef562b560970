/*
 * Supplies a MailSyncRequester from the module's argument-free mailSyncRequester method, through a
 * single factory object shared by all create() callers.
 */
package lv.inbox.v2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import lv.inbox.mailapp.sync.MailSyncRequester;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MailAppHiltModule_MailSyncRequesterFactory implements Factory<MailSyncRequester> {
  /**
   * Delegates to the static method, so get() and mailSyncRequester() follow the same null-checked
   * path.
   */
  @Override
  public MailSyncRequester get() {
    return mailSyncRequester();
  }

  public static MailAppHiltModule_MailSyncRequesterFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MailSyncRequester mailSyncRequester() {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.mailSyncRequester());
  }

  /**
   * Created once, on first access to this nested class.
   */
  public static final class InstanceHolder {
    private static final MailAppHiltModule_MailSyncRequesterFactory INSTANCE = new MailAppHiltModule_MailSyncRequesterFactory();

    private InstanceHolder() {}
  }
}
