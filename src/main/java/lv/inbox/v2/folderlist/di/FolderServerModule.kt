/*
 * Supplies the single FolderService the app injects, built as FolderServiceImpl from the shared
 * HTTP client, the account manager, a Ktor client factory and the token refresh coordinator.
 */
package lv.inbox.v2.folderlist.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Named
import javax.inject.Singleton
import lv.inbox.v2.folderlist.datasource.server.FolderService
import lv.inbox.v2.folderlist.datasource.server.FolderServiceImpl
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator

@Module
@InstallIn(SingletonComponent::class)
object FolderServerModule {

    @Provides
    @Singleton
    fun provideFolderService(
        accountManagerSingleton: AccountManagerSingleton,
        @Named("defaultHttpClient") httpClient: HttpClient,
        ktorClientFactory: KtorClientFactory,
        tokenRefreshCoordinator: TokenRefreshCoordinator,
    ): FolderService =
        FolderServiceImpl(httpClient, accountManagerSingleton, ktorClientFactory, tokenRefreshCoordinator)
}
