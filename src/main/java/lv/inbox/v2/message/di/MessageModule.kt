/*
 * Hilt module that puts one app-wide instance of each message and translation component into the
 * singleton graph. Dagger builds them from one another rather than by call order. The
 * MessageService, built from two named HTTP clients and the account manager, feeds
 * MessageRepository together with the application cache directory and the outbox and folder DAOs.
 * That repository and the same account manager then feed MessageInteractor. The translation
 * service feeds only the translation repository.
 */
package lv.inbox.v2.message.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Named
import javax.inject.Singleton
import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.message.MessageInteractor
import lv.inbox.v2.message.datasource.local.MessageRepository
import lv.inbox.v2.message.datasource.server.MessageService
import lv.inbox.v2.message.datasource.server.MessageServiceImpl
import lv.inbox.v2.message.translation.TranslationRepository
import lv.inbox.v2.message.translation.TranslationService
import lv.inbox.v2.message.translation.TranslationServiceImpl
import lv.inbox.v2.outbox.data.OutboxDao

@Module
@InstallIn(SingletonComponent::class)
object MessageModule {

    @Provides
    @Singleton
    fun provideMessageService(
        @Named("defaultHttpClient") httpClient: HttpClient,
        @Named("buildWithMultiPart") httpBuildWithMultiPartClient: HttpClient,
        accountManagerSingleton: AccountManagerSingleton
    ): MessageService =
        MessageServiceImpl(httpClient, httpBuildWithMultiPartClient, accountManagerSingleton)

    /**
     * The messageService argument is the singleton returned by provideMessageService, so the
     * repository and any other consumer share that one instance.
     */
    @Provides
    @Singleton
    fun provideMessageRepository(
        messageService: MessageService,
        @ApplicationContext context: Context,
        outboxDao: OutboxDao,
        folderDao: FolderDao
    ): MessageRepository {
        // The application context's cacheDir stays valid for this singleton's whole lifetime.
        return MessageRepository(
            messageService = messageService,
            cacheDir = context.cacheDir,
            outboxDao = outboxDao,
            folderDao = folderDao
        )
    }

    /**
     * The same AccountManagerSingleton instance that the message service receives is passed here
     * too.
     */
    @Provides
    @Singleton
    fun provideMessageInteractor(
        messageRepository: MessageRepository,
        accountManagerSingleton: AccountManagerSingleton
    ): MessageInteractor = MessageInteractor(messageRepository, accountManagerSingleton)

    /**
     * Takes no dependencies.
     */
    @Provides
    @Singleton
    fun provideTranslationService(): TranslationService =
        TranslationServiceImpl()

    @Provides
    @Singleton
    fun provideTranslationRepository(
        translationService: TranslationService,
    ): TranslationRepository =
        TranslationRepository(translationService)

}
