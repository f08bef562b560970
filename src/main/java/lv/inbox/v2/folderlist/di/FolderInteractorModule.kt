/*
 * Wires the folder list's data layer as singletons: the repository combines the local folder and
 * outbox DAOs with the server service, and the interactor wraps that repository together with the
 * account manager.
 */
package lv.inbox.v2.folderlist.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lv.inbox.v2.folderlist.data.FolderInteractor
import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.folderlist.datasource.local.FolderRepository
import lv.inbox.v2.folderlist.datasource.server.FolderService
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.outbox.data.OutboxDao

@Module
@InstallIn(SingletonComponent::class)
object FolderInteractorModule {

    /**
     * The parameter order differs from the constructor's, where outboxDao comes second and
     * folderService last, so keep the constructor order when editing this call.
     */
    @Provides
    @Singleton
    fun provideFolderRepository(
        folderDao: FolderDao,
        folderService: FolderService,
        outboxDao: OutboxDao,
    ): FolderRepository = FolderRepository(folderDao, outboxDao, folderService)

    @Provides
    @Singleton
    fun provideFolderInteractor(
        folderRepository: FolderRepository,
        accountManagerSingleton: AccountManagerSingleton,
    ): FolderInteractor = FolderInteractor(folderRepository, accountManagerSingleton)
}
