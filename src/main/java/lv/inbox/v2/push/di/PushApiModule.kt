/*
 * Hilt module in the singleton component that builds the push API service and the notification
 * helper. The API service is created once per application from the named default HTTP client and
 * the account manager. That single instance is passed to every notification helper. The helper
 * provider has no scope, so each injection receives a new helper wired with the application
 * context and the folder, envelope, promotion and banner collaborators.
 */
package lv.inbox.v2.push.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Named
import javax.inject.Singleton
import lv.inbox.v2.folderlist.data.FolderUiBridge
import lv.inbox.v2.folderlist.datasource.local.FolderRepository
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.messagelist.banner.BannerInteractor
import lv.inbox.v2.promotion.PromotionListRepository
import lv.inbox.v2.push.NotificationHelper
import lv.inbox.v2.push.api.PushApiService
import lv.inbox.v2.push.api.PushApiServiceImpl

@Module
@InstallIn(SingletonComponent::class)
object PushApiModule {

    @Provides
    @Singleton
    fun providePushApiService(
        @Named("defaultHttpClient") httpClient: HttpClient,
        accountManagerSingleton: AccountManagerSingleton
    ): PushApiService = PushApiServiceImpl(httpClient, accountManagerSingleton)

    @Provides
    fun provideNotificationHelper(
        @ApplicationContext appContext: Context,
        accountManagerSingleton: AccountManagerSingleton,
        pushApiService: PushApiService,
        envelopeInteractor: EnvelopeInteractor,
        folderRepository: FolderRepository,
        folderUiBridge: FolderUiBridge,
        promotionListRepository: PromotionListRepository,
        bannerInteractor: BannerInteractor,
    ): NotificationHelper {
        return NotificationHelper(
            context = appContext,
            pushApiService = pushApiService,
            accountManagerSingleton = accountManagerSingleton,
            envelopeInteractor = envelopeInteractor,
            folderRepository = folderRepository,
            folderUiBridge = folderUiBridge,
            promotionListRepository = promotionListRepository,
            bannerInteractor = bannerInteractor,
        )
    }
}
