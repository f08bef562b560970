/*
 * Provides one shared AliasSignatureServiceImpl for the whole app, built from the HTTP client
 * qualified as defaultHttpClient and the AccountManagerSingleton.
 */
package lv.inbox.v2.compose.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Named
import javax.inject.Singleton
import lv.inbox.v2.compose.api.AliasSignatureService
import lv.inbox.v2.compose.api.AliasSignatureServiceImpl
import lv.inbox.v2.login.AccountManagerSingleton

@Module
@InstallIn(SingletonComponent::class)
object AliasSignatureModule {

    /**
     * Singleton scope gives every injection point the same instance, created on first request.
     */
    @Provides
    @Singleton
    fun provideAliasSignatureService(
        @Named("defaultHttpClient") httpClient: HttpClient,
        accountManagerSingleton: AccountManagerSingleton
    ): AliasSignatureService {
        return AliasSignatureServiceImpl(httpClient, accountManagerSingleton)
    }
}
