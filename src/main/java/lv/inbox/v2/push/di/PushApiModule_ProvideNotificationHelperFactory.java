/*
 * Supplies a NotificationHelper to Dagger by handing eight dependencies to
 * PushApiModule.provideNotificationHelper. The constructor or create() only stores the providers,
 * and each get() call resolves all eight in turn and passes them to the module. The factory keeps
 * no built helper between calls. The static provideNotificationHelper also lets code that already
 * holds the eight objects build a helper without providers.
 */
package lv.inbox.v2.push.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.data.FolderUiBridge;
import lv.inbox.v2.folderlist.datasource.local.FolderRepository;
import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.messagelist.EnvelopeInteractor;
import lv.inbox.v2.messagelist.banner.BannerInteractor;
import lv.inbox.v2.promotion.PromotionListRepository;
import lv.inbox.v2.push.NotificationHelper;
import lv.inbox.v2.push.api.PushApiService;

/**
 * The empty scope list means this factory applies no caching, so every get() call goes back to the
 * module. The qualifier entry marks the Context input as the application context binding.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class PushApiModule_ProvideNotificationHelperFactory implements Factory<NotificationHelper> {
  /**
   * Each field holds a provider rather than a value, so no dependency is created until get() runs.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<PushApiService> pushApiServiceProvider;

  private final Provider<EnvelopeInteractor> envelopeInteractorProvider;

  private final Provider<FolderRepository> folderRepositoryProvider;

  private final Provider<FolderUiBridge> folderUiBridgeProvider;

  private final Provider<PromotionListRepository> promotionListRepositoryProvider;

  private final Provider<BannerInteractor> bannerInteractorProvider;

  /**
   * Only stores the providers and calls none of them, so building this factory has no side effects
   * and cannot fail on a missing dependency.
   */
  public PushApiModule_ProvideNotificationHelperFactory(
      Provider<Context> appContextProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<PushApiService> pushApiServiceProvider,
      Provider<EnvelopeInteractor> envelopeInteractorProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<FolderUiBridge> folderUiBridgeProvider,
      Provider<PromotionListRepository> promotionListRepositoryProvider,
      Provider<BannerInteractor> bannerInteractorProvider) {
    this.appContextProvider = appContextProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.pushApiServiceProvider = pushApiServiceProvider;
    this.envelopeInteractorProvider = envelopeInteractorProvider;
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.folderUiBridgeProvider = folderUiBridgeProvider;
    this.promotionListRepositoryProvider = promotionListRepositoryProvider;
    this.bannerInteractorProvider = bannerInteractorProvider;
  }

  /**
   * Resolves the eight providers left to right on every call. The order must match the parameter
   * order of provideNotificationHelper, because two providers of different types swapped here
   * would not compile, but a reordered signature would.
   */
  @Override
  public NotificationHelper get() {
    return provideNotificationHelper(appContextProvider.get(), accountManagerSingletonProvider.get(), pushApiServiceProvider.get(), envelopeInteractorProvider.get(), folderRepositoryProvider.get(), folderUiBridgeProvider.get(), promotionListRepositoryProvider.get(), bannerInteractorProvider.get());
  }

  /**
   * A static form of the constructor with the same eight providers in the same order.
   */
  public static PushApiModule_ProvideNotificationHelperFactory create(
      Provider<Context> appContextProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<PushApiService> pushApiServiceProvider,
      Provider<EnvelopeInteractor> envelopeInteractorProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<FolderUiBridge> folderUiBridgeProvider,
      Provider<PromotionListRepository> promotionListRepositoryProvider,
      Provider<BannerInteractor> bannerInteractorProvider) {
    return new PushApiModule_ProvideNotificationHelperFactory(appContextProvider, accountManagerSingletonProvider, pushApiServiceProvider, envelopeInteractorProvider, folderRepositoryProvider, folderUiBridgeProvider, promotionListRepositoryProvider, bannerInteractorProvider);
  }

  /**
   * Skips the providers entirely, so a caller that already holds the dependencies can build a
   * helper directly.
   */
  public static NotificationHelper provideNotificationHelper(Context appContext,
      AccountManagerSingleton accountManagerSingleton, PushApiService pushApiService,
      EnvelopeInteractor envelopeInteractor, FolderRepository folderRepository,
      FolderUiBridge folderUiBridge, PromotionListRepository promotionListRepository,
      BannerInteractor bannerInteractor) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // helper fails here instead of later where it is used.
    return Preconditions.checkNotNullFromProvides(PushApiModule.INSTANCE.provideNotificationHelper(appContext, accountManagerSingleton, pushApiService, envelopeInteractor, folderRepository, folderUiBridge, promotionListRepository, bannerInteractor));
  }
}
