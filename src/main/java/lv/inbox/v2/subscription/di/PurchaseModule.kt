/*
 * Hilt module that wires the purchase chain as app-wide singletons: the named purchase HTTP client
 * and the account manager build PurchaseServiceImpl, PurchaseServiceRepository wraps that service,
 * and PurchaseInteractor takes the repository. Dagger resolves each provider by its parameter
 * types, so the order of the functions does not matter.
 */
package lv.inbox.v2.subscription.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import io.ktor.client.HttpClient

import javax.inject.Named
import javax.inject.Singleton

import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.subscription.PurchaseInteractor
import lv.inbox.v2.subscription.service.PurchaseService
import lv.inbox.v2.subscription.service.PurchaseServiceImpl
import lv.inbox.v2.subscription.service.PurchaseServiceRepository

@Module
@InstallIn(SingletonComponent::class)
object PurchaseModule {
    @Provides
    @Singleton
    fun providePurchaseService(
        @Named("purchaseHttpClient") httpClient: HttpClient,
        accountManagerSingleton: AccountManagerSingleton
    ): PurchaseService {
        return PurchaseServiceImpl(httpClient, accountManagerSingleton)
    }

    @Provides
    @Singleton
    fun providePurchaseInteractor(
        purchaseServiceRepository: PurchaseServiceRepository
    ): PurchaseInteractor {
        return PurchaseInteractor(purchaseServiceRepository)
    }

    @Provides
    @Singleton
    fun providePurchaseServiceRepository(
        purchaseService: PurchaseService
    ): PurchaseServiceRepository {
        return PurchaseServiceRepository(purchaseService)
    }
}
