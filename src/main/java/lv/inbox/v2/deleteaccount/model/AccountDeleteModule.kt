/*
 * Hilt module in the singleton component that wires account deletion: it builds one
 * AccountDeleteServiceImpl from the HTTP client named "defaultHttpClient" and
 * AccountManagerSingleton. It exposes that object as the AccountDeleteService interface, and the
 * single AccountDeleteInteractor is built on top of that service.
 */
package lv.inbox.v2.deleteaccount.model

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import io.ktor.client.HttpClient

import javax.inject.Named
import javax.inject.Singleton

import lv.inbox.v2.deleteaccount.AccountDeleteInteractor
import lv.inbox.v2.deleteaccount.AccountDeleteService
import lv.inbox.v2.deleteaccount.AccountDeleteServiceImpl
import lv.inbox.v2.login.AccountManagerSingleton

@Module
@InstallIn(SingletonComponent::class)
object AccountDeleteModule {

    @Provides
    @Singleton
    fun provideAccountDeleteService(
        @Named("defaultHttpClient") httpClient: HttpClient,
        accountManagerSingleton: AccountManagerSingleton
    ): AccountDeleteService = AccountDeleteServiceImpl(httpClient, accountManagerSingleton)

    @Provides
    @Singleton
    fun provideAccountDeleteInteractor(
        accountDeleteService: AccountDeleteService
    ): AccountDeleteInteractor = AccountDeleteInteractor(accountDeleteService)
}
