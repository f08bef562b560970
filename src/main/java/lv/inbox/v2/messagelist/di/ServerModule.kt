/*
 * Supplies the application-wide EnvelopeService as an EnvelopeServiceImpl. It hands that object
 * the HttpClient bound under the "defaultHttpClient" name, the account manager, a Ktor client
 * factory and the token refresh coordinator.
 */
package lv.inbox.v2.messagelist.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Named
import javax.inject.Singleton
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.datasource.server.EnvelopeService
import lv.inbox.v2.messagelist.datasource.server.EnvelopeServiceImpl
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator

@Module
@InstallIn(SingletonComponent::class)
object ServerModule {

    /**
     * The Named qualifier has to match the name on the provided default client, or Hilt reports a
     * missing binding. As a singleton, this one service instance is shared by both envelope
     * repositories.
     */
    @Provides
    @Singleton
    fun provideEnvelopeService(
        @Named("defaultHttpClient") httpClient: HttpClient,
        accountManagerSingleton: AccountManagerSingleton,
        clientFactory: KtorClientFactory,
        tokenRefreshCoordinator: TokenRefreshCoordinator
    ): EnvelopeService {
        return EnvelopeServiceImpl(
            httpClient = httpClient,
            accountManagerSingleton = accountManagerSingleton,
            clientFactory = clientFactory,
            tokenRefreshCoordinator = tokenRefreshCoordinator
        )

    }
}
