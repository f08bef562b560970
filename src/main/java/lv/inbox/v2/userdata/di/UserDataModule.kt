/*
 * Tells Hilt how to build the user-data service, repository and interactor. Each is created once,
 * in the singleton component. The dependency chain runs from the service to the repository to the
 * interactor. Hilt works out that order from the parameters, so the order of the functions in this
 * object does not matter.
 */
package lv.inbox.v2.userdata.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Named
import javax.inject.Singleton
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.userdata.UserDataService
import lv.inbox.v2.userdata.UserDataServiceImpl
import lv.inbox.v2.userdata.data.UserDataInteractor
import lv.inbox.v2.userdata.data.UserDataRepository

@Module
@InstallIn(SingletonComponent::class)
object UserDataModule {

    @Provides
    @Singleton
    fun provideUserDataService(
        @Named("defaultHttpClient") httpClient: HttpClient,
        accountManagerSingleton: AccountManagerSingleton,
        clientFactory: KtorClientFactory
    ): UserDataService {
        return UserDataServiceImpl(httpClient, accountManagerSingleton, clientFactory)
    }

    @Provides
    @Singleton
    fun provideUserDataInteractor(
        accountManagerSingleton: AccountManagerSingleton,
        userDataRepository: UserDataRepository,
        tokenRefreshCoordinator: TokenRefreshCoordinator
    ): UserDataInteractor {
        return UserDataInteractor(accountManagerSingleton, userDataRepository, tokenRefreshCoordinator)
    }

    @Provides
    @Singleton
    fun provideUserDataRepository(userDataService: UserDataService): UserDataRepository {
        return UserDataRepository(userDataService)
    }
}
