/*
 * Builds MessageListBannerViewModel from a BannerInteractor and an AccountManagerSingleton: both
 * providers are stored at construction and read afresh on every get(), which passes their values
 * through newInstance to the view model's constructor.
 */
package lv.inbox.v2.messagelist.banner;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;

/**
 * No scope is recorded, so each get() yields a separate view model, and keeping one per screen
 * falls to the view-model wiring in MessageListBannerViewModel_HiltModules.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MessageListBannerViewModel_Factory implements Factory<MessageListBannerViewModel> {
  private final Provider<BannerInteractor> bannerInteractorProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  public MessageListBannerViewModel_Factory(
      Provider<BannerInteractor> bannerInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    this.bannerInteractorProvider = bannerInteractorProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
  }

  @Override
  public MessageListBannerViewModel get() {
    // Arguments are resolved in constructor order, interactor first and account manager second.
    return newInstance(bannerInteractorProvider.get(), accountManagerSingletonProvider.get());
  }

  public static MessageListBannerViewModel_Factory create(
      Provider<BannerInteractor> bannerInteractorProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider) {
    return new MessageListBannerViewModel_Factory(bannerInteractorProvider, accountManagerSingletonProvider);
  }

  public static MessageListBannerViewModel newInstance(BannerInteractor bannerInteractor,
      AccountManagerSingleton accountManagerSingleton) {
    return new MessageListBannerViewModel(bannerInteractor, accountManagerSingleton);
  }
}
