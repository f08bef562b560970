/*
 * Supplies the singleton-scoped MessageInteractor binding. get() resolves a MessageRepository and
 * an AccountManagerSingleton from its providers, then passes them to
 * MessageModule.INSTANCE.provideMessageInteractor, whose result must not be null. The static
 * provideMessageInteractor can also be called directly with ready-made objects, which skips the
 * providers entirely.
 */
package lv.inbox.v2.message.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.message.MessageInteractor;
import lv.inbox.v2.message.datasource.local.MessageRepository;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class MessageModule_ProvideMessageInteractorFactory implements Factory<MessageInteractor> {
  /**
   * Both dependencies are held as providers and resolved only when get() runs, not at
   * construction.
   */
  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public MessageModule_ProvideMessageInteractorFactory(
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public MessageInteractor get() {
    // Both providers are queried on every call. Whether the repository and account manager are
    // shared instances depends on how those providers are bound, not on this factory.
    return provideMessageInteractor(messageRepositoryProvider.get(), accountManagerSingletonProvider.get());
  }

  public static MessageModule_ProvideMessageInteractorFactory create(
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new MessageModule_ProvideMessageInteractorFactory(messageRepositoryProvider, accountManagerSingletonProvider);
  }

  public static MessageInteractor provideMessageInteractor(MessageRepository messageRepository,
      AccountManagerSingleton accountManagerSingleton) {
    // A null from the module method makes checkNotNullFromProvides throw instead of returning
    // null.
    return Preconditions.checkNotNullFromProvides(MessageModule.INSTANCE.provideMessageInteractor(messageRepository, accountManagerSingleton));
  }
}
