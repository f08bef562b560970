/*
 * Supplies TranslationServiceImpl, which needs no dependencies: create() hands out one shared
 * factory from InstanceHolder, and get() builds a new service through newInstance on each call.
 */
package lv.inbox.v2.message.translation;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class TranslationServiceImpl_Factory implements Factory<TranslationServiceImpl> {
  @Override
  public TranslationServiceImpl get() {
    return newInstance();
  }

  public static TranslationServiceImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TranslationServiceImpl newInstance() {
    return new TranslationServiceImpl();
  }

  /**
   * INSTANCE is created only when create() first reads it, and the JVM's class initialization
   * makes that happen once.
   */
  public static final class InstanceHolder {
    private static final TranslationServiceImpl_Factory INSTANCE = new TranslationServiceImpl_Factory();

    private InstanceHolder() {
    }
  }
}
