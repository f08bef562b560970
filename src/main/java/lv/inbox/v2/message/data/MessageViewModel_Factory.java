/*
 * Builds MessageViewModel instances from two injected providers. get() pulls a MessageInteractor
 * and a TranslationRepository and passes them to newInstance, which calls the constructor. Unlike
 * the dependency-free factories, create() allocates a new factory on each call, because each
 * factory holds its own pair of providers.
 */
package lv.inbox.v2.message.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.message.MessageInteractor;
import lv.inbox.v2.message.translation.TranslationRepository;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class MessageViewModel_Factory implements Factory<MessageViewModel> {
  /**
   * Providers are stored instead of resolved values, so dependencies are looked up on every get(),
   * not once when the factory is built.
   */
  private final Provider<MessageInteractor> messageInteractorProvider;

  private final Provider<TranslationRepository> translationRepositoryProvider;

  public MessageViewModel_Factory(Provider<MessageInteractor> messageInteractorProvider,
      Provider<TranslationRepository> translationRepositoryProvider) {
    this.messageInteractorProvider = messageInteractorProvider;
    this.translationRepositoryProvider = translationRepositoryProvider;
  }

  @Override
  public MessageViewModel get() {
    // Each get() resolves both providers again and returns a new view model. The interactor is
    // fetched before the repository, matching the constructor's parameter order.
    return newInstance(messageInteractorProvider.get(), translationRepositoryProvider.get());
  }

  public static MessageViewModel_Factory create(
      Provider<MessageInteractor> messageInteractorProvider,
      Provider<TranslationRepository> translationRepositoryProvider) {
    return new MessageViewModel_Factory(messageInteractorProvider, translationRepositoryProvider);
  }

  public static MessageViewModel newInstance(MessageInteractor messageInteractor,
      TranslationRepository translationRepository) {
    return new MessageViewModel(messageInteractor, translationRepository);
  }
}
