/*
 * Supplies a Gson from the module's gson method; it needs no inputs, so one shared factory object
 * serves every caller of create().
 */
package lv.inbox.v2;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MailAppHiltModule_GsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    return gson();
  }

  public static MailAppHiltModule_GsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson gson() {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.gson());
  }

  /**
   * Holds the single factory; the JVM builds INSTANCE when create() first touches this nested
   * class, not when the outer class loads.
   */
  public static final class InstanceHolder {
    private static final MailAppHiltModule_GsonFactory INSTANCE = new MailAppHiltModule_GsonFactory();

    private InstanceHolder() {}
  }
}
