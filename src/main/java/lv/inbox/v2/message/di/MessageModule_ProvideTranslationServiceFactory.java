/*
 * Supplies the TranslationService binding, which has no dependencies, by calling
 * MessageModule.INSTANCE.provideTranslationService and rejecting null. create() always hands out
 * the same factory, but each get() still asks the module for a service.
 */
package lv.inbox.v2.message.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import lv.inbox.v2.message.translation.TranslationService;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class MessageModule_ProvideTranslationServiceFactory implements Factory<TranslationService> {
  @Override
  public TranslationService get() {
    return provideTranslationService();
  }

  public static MessageModule_ProvideTranslationServiceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TranslationService provideTranslationService() {
    return Preconditions.checkNotNullFromProvides(MessageModule.INSTANCE.provideTranslationService());
  }

  /**
   * The holder idiom defers creating INSTANCE until create() first touches this class, relying on
   * JVM class initialisation for thread safety.
   */
  public static final class InstanceHolder {
    private static final MessageModule_ProvideTranslationServiceFactory INSTANCE = new MessageModule_ProvideTranslationServiceFactory();

    private InstanceHolder() {
    }
  }
}
