/*
 * Produces BannerInteractor by calling BannerModule.INSTANCE.provideBannerInteractor with a
 * BannerRepository and an AccountManagerSingleton, both read from providers on each get(). The
 * static provideBannerInteractor can also be called directly by code that already holds both
 * arguments. The module's result is null-checked, so a null fails at once instead of being passed
 * on.
 */
package lv.inbox.v2.messagelist.banner.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.messagelist.banner.BannerInteractor;
import lv.inbox.v2.messagelist.banner.BannerRepository;

/**
 * Singleton scope is recorded only as metadata, and get() itself calls the module method every
 * time.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class BannerModule_ProvideBannerInteractorFactory implements Factory<BannerInteractor> {
  private final Provider<BannerRepository> bannerRepositoryProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public BannerModule_ProvideBannerInteractorFactory(
      Provider<BannerRepository> bannerRepositoryProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.bannerRepositoryProvider = bannerRepositoryProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public BannerInteractor get() {
    return provideBannerInteractor(bannerRepositoryProvider.get(), accountManagerSingletonProvider.get());
  }

  public static BannerModule_ProvideBannerInteractorFactory create(
      Provider<BannerRepository> bannerRepositoryProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new BannerModule_ProvideBannerInteractorFactory(bannerRepositoryProvider, accountManagerSingletonProvider);
  }

  public static BannerInteractor provideBannerInteractor(BannerRepository bannerRepository,
      AccountManagerSingleton accountManagerSingleton) {
    // If the module returns null, Preconditions.checkNotNullFromProvides throws a
    // NullPointerException whose message names the provides method, so callers never receive null.
    return Preconditions.checkNotNullFromProvides(BannerModule.INSTANCE.provideBannerInteractor(bannerRepository, accountManagerSingleton));
  }
}
