/*
 * Supplies TranslationRepository instances to Dagger: get() takes a TranslationService from the
 * stored provider on each call and passes it to newInstance, which calls the repository's
 * constructor.
 */
package lv.inbox.v2.message.translation;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * The Singleton scope is recorded here only as metadata, and this factory builds a new repository
 * on every get(), so keeping a single instance is left to the component that wraps it.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class TranslationRepository_Factory implements Factory<TranslationRepository> {
  private final Provider<TranslationService> translationServiceProvider;

  public TranslationRepository_Factory(Provider<TranslationService> translationServiceProvider) {
    this.translationServiceProvider = translationServiceProvider;
  }

  @Override
  public TranslationRepository get() {
    // The service is fetched here rather than in the constructor, so the service is looked up only
    // when a repository is requested.
    return newInstance(translationServiceProvider.get());
  }

  public static TranslationRepository_Factory create(
      Provider<TranslationService> translationServiceProvider) {
    return new TranslationRepository_Factory(translationServiceProvider);
  }

  public static TranslationRepository newInstance(TranslationService translationService) {
    return new TranslationRepository(translationService);
  }
}
