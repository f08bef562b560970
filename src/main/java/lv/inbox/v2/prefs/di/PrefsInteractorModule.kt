/*
 * Hilt module that provides one shared instance each of a chained preferences stack, built
 * bottom-up: PrefsServiceImpl from the account manager and Ktor client factory, then
 * PrefsRepository wrapping that service, then PrefsInteractor wrapping the repository.
 */
package lv.inbox.v2.prefs.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.prefs.PrefsInteractor
import lv.inbox.v2.prefs.data.local.PrefsRepository
import lv.inbox.v2.prefs.data.server.PrefsService
import lv.inbox.v2.prefs.data.server.PrefsServiceImpl

@Module
@InstallIn(SingletonComponent::class)
object PrefsInteractorModule {

    @[Provides Singleton]
    fun providePrefsInteractorsModule(
        prefsRepository: PrefsRepository,
    ): PrefsInteractor {
        return PrefsInteractor(prefsRepository)
    }

    @[Provides Singleton]
    fun providePrefsRepository(
        prefsService: PrefsService,
    ): PrefsRepository {
        return PrefsRepository(prefsService)
    }

    /**
     * The return type is the PrefsService interface, so every consumer that injects PrefsService,
     * including providePrefsRepository, gets this PrefsServiceImpl.
     */
    @[Provides Singleton]
    fun providePrefsService(
        accountManagerSingleton: AccountManagerSingleton,
        clientFactory: KtorClientFactory,
    ): PrefsService {
        return PrefsServiceImpl(
            accountManagerSingleton = accountManagerSingleton,
            clientFactory = clientFactory,
        )
    }
}
