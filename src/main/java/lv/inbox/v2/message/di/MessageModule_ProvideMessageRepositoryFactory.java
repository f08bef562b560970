/*
 * Supplies the MessageRepository binding from four providers: a server MessageService, a Context,
 * an OutboxDao and a FolderDao. These are forwarded to
 * MessageModule.INSTANCE.provideMessageRepository. The qualifier metadata records that the Context
 * argument is Hilt's application context, not an activity. The module's result is null-checked
 * before it is returned.
 */
package lv.inbox.v2.message.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.datasource.local.FolderDao;
import lv.inbox.v2.message.datasource.local.MessageRepository;
import lv.inbox.v2.message.datasource.server.MessageService;
import lv.inbox.v2.outbox.data.OutboxDao;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("javax.inject.Singleton")
public final class MessageModule_ProvideMessageRepositoryFactory implements Factory<MessageRepository> {
  private final Provider<MessageService> messageServiceProvider;

  /**
   * The Context is bound under the ApplicationContext qualifier listed in the class metadata, so
   * the repository receives the application-wide context.
   */
  private final Provider<Context> contextProvider;

  private final Provider<OutboxDao> outboxDaoProvider;

  private final Provider<FolderDao> folderDaoProvider;

  public MessageModule_ProvideMessageRepositoryFactory(
      Provider<MessageService> messageServiceProvider, Provider<Context> contextProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<FolderDao> folderDaoProvider) {
    this.messageServiceProvider = messageServiceProvider;
    this.contextProvider = contextProvider;
    this.outboxDaoProvider = outboxDaoProvider;
    this.folderDaoProvider = folderDaoProvider;
  }

  @Override
  public MessageRepository get() {
    // All four providers are resolved on every call, before the module method runs. If any
    // provider throws, no repository is built.
    return provideMessageRepository(messageServiceProvider.get(), contextProvider.get(), outboxDaoProvider.get(), folderDaoProvider.get());
  }

  public static MessageModule_ProvideMessageRepositoryFactory create(
      Provider<MessageService> messageServiceProvider, Provider<Context> contextProvider,
      Provider<OutboxDao> outboxDaoProvider, Provider<FolderDao> folderDaoProvider) {
    return new MessageModule_ProvideMessageRepositoryFactory(messageServiceProvider, contextProvider, outboxDaoProvider, folderDaoProvider);
  }

  public static MessageRepository provideMessageRepository(MessageService messageService,
      Context context, OutboxDao outboxDao, FolderDao folderDao) {
    // Arguments reach the module in its parameter order: service, context, outbox DAO, folder DAO.
    // A null result throws.
    return Preconditions.checkNotNullFromProvides(MessageModule.INSTANCE.provideMessageRepository(messageService, context, outboxDao, folderDao));
  }
}
