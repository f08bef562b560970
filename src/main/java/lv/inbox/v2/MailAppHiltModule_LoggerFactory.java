/*
 * Supplies a Logger from the module's argument-free logger method, using one shared factory object
 * kept in InstanceHolder.
 */
package lv.inbox.v2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import lv.inbox.mailapp.util.log.Logger;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MailAppHiltModule_LoggerFactory implements Factory<Logger> {
  @Override
  public Logger get() {
    return logger();
  }

  public static MailAppHiltModule_LoggerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The module's result passes a null check; a null Logger throws NullPointerException instead of
   * being returned.
   */
  public static Logger logger() {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.logger());
  }

  public static final class InstanceHolder {
    private static final MailAppHiltModule_LoggerFactory INSTANCE = new MailAppHiltModule_LoggerFactory();

    private InstanceHolder() {}
  }
}
