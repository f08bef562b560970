/*
 * Builds the banner stack as application-wide Hilt singletons: a BannerServiceImpl from two HTTP
 * clients, a BannerRepository that pairs that service with PromotionListDao, and a
 * BannerInteractor that pairs the repository with AccountManagerSingleton. Dagger takes each
 * provider's parameters from the others, so construction follows these dependencies rather than
 * declaration order.
 */
package lv.inbox.v2.messagelist.banner.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.ktor.client.HttpClient
import javax.inject.Named
import javax.inject.Singleton
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.banner.BannerInteractor
import lv.inbox.v2.messagelist.banner.BannerRepository
import lv.inbox.v2.messagelist.banner.BannerService
import lv.inbox.v2.messagelist.banner.BannerServiceImpl
import lv.inbox.v2.promotion.data.PromotionListDao

@InstallIn(SingletonComponent::class)
@Module
object BannerModule {

    @Singleton
    @Provides
    fun provideBannerService(
        @Named("defaultHttpClient") httpClient: HttpClient,
        @Named("cachedHttpClient") httpCache: HttpClient,
    ): BannerService {
        return BannerServiceImpl(
            httpClient = httpClient,
            httpClientWithCache = httpCache,
        )
    }

    @Singleton
    @Provides
    fun provideBannerRepository(
        bannerService: BannerService,
        promotionListDao: PromotionListDao,
    ): BannerRepository {
        return BannerRepository(
            bannerService = bannerService,
            promotionListDao = promotionListDao,
        )
    }

    @Singleton
    @Provides
    fun provideBannerInteractor(
        bannerRepository: BannerRepository,
        accountManagerSingleton: AccountManagerSingleton,
    ): BannerInteractor {
        return BannerInteractor(
            accountManagerSingleton = accountManagerSingleton,
            bannerRepository = bannerRepository,
        )
    }
}
