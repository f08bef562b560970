/*
 * Produces BannerRepository by passing a BannerService and a PromotionListDao, each read from its
 * provider on every get(), to BannerModule.INSTANCE.provideBannerRepository, and checks the result
 * for null. With the service and interactor factories in this package, it forms the chain service
 * → repository → interactor that feeds MessageListBannerViewModel.
 */
package lv.inbox.v2.messagelist.banner.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.banner.BannerRepository;
import lv.inbox.v2.messagelist.banner.BannerService;
import lv.inbox.v2.promotion.data.PromotionListDao;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class BannerModule_ProvideBannerRepositoryFactory implements Factory<BannerRepository> {
  private final Provider<BannerService> bannerServiceProvider;

  private final Provider<PromotionListDao> promotionListDaoProvider;

  public BannerModule_ProvideBannerRepositoryFactory(
      Provider<BannerService> bannerServiceProvider,
      Provider<PromotionListDao> promotionListDaoProvider) {
    this.bannerServiceProvider = bannerServiceProvider;
    this.promotionListDaoProvider = promotionListDaoProvider;
  }

  @Override
  public BannerRepository get() {
    // Both dependencies are resolved before the module method runs, so a failure while building
    // the service or the DAO surfaces here before any repository exists.
    return provideBannerRepository(bannerServiceProvider.get(), promotionListDaoProvider.get());
  }

  public static BannerModule_ProvideBannerRepositoryFactory create(
      Provider<BannerService> bannerServiceProvider,
      Provider<PromotionListDao> promotionListDaoProvider) {
    return new BannerModule_ProvideBannerRepositoryFactory(bannerServiceProvider, promotionListDaoProvider);
  }

  public static BannerRepository provideBannerRepository(BannerService bannerService,
      PromotionListDao promotionListDao) {
    // A null from the module throws here instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(BannerModule.INSTANCE.provideBannerRepository(bannerService, promotionListDao));
  }
}
