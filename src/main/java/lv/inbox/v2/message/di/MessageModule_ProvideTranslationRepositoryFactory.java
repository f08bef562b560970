/*
 * Supplies the singleton-scoped TranslationRepository binding. get() resolves a TranslationService
 * from its only provider and hands it to MessageModule.INSTANCE.provideTranslationRepository,
 * throwing if that call returns null. create() builds a new factory around each provider it is
 * given.
 */
package lv.inbox.v2.message.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.message.translation.TranslationRepository;
import lv.inbox.v2.message.translation.TranslationService;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class MessageModule_ProvideTranslationRepositoryFactory implements Factory<TranslationRepository> {
  /**
   * The service is held as a provider, so it is only resolved when a repository is requested.
   */
  private final Provider<TranslationService> translationServiceProvider;

  public MessageModule_ProvideTranslationRepositoryFactory(
      Provider<TranslationService> translationServiceProvider) {
    this.translationServiceProvider = translationServiceProvider;
  }

  @Override
  public TranslationRepository get() {
    // The provider is queried anew on every call; this factory keeps no repository between calls.
    return provideTranslationRepository(translationServiceProvider.get());
  }

  public static MessageModule_ProvideTranslationRepositoryFactory create(
      Provider<TranslationService> translationServiceProvider) {
    return new MessageModule_ProvideTranslationRepositoryFactory(translationServiceProvider);
  }

  public static TranslationRepository provideTranslationRepository(TranslationService translationService) {
    // Callers with a TranslationService already in hand can use this static method and skip the
    // provider.
    return Preconditions.checkNotNullFromProvides(MessageModule.INSTANCE.provideTranslationRepository(translationService));
  }
}
