/*
 * Builds NotificationHelper objects from eight providers: context, push API service, account
 * manager, envelope interactor, folder repository, folder UI bridge, promotion list repository and
 * banner interactor. create() and the constructor only store the providers, so no dependency is
 * resolved at that point. get() pulls one value from each provider and passes the values to
 * newInstance, which calls the NotificationHelper constructor. Every argument list here follows
 * that constructor's parameter order.
 */
package lv.inbox.v2.push;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.folderlist.data.FolderUiBridge;
import lv.inbox.v2.folderlist.datasource.local.FolderRepository;
import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.messagelist.EnvelopeInteractor;
import lv.inbox.v2.messagelist.banner.BannerInteractor;
import lv.inbox.v2.promotion.PromotionListRepository;
import lv.inbox.v2.push.api.PushApiService;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class NotificationHelper_Factory implements Factory<NotificationHelper> {
    /**
     * The fields are declared alphabetically. The constructor, create() and newInstance instead
     * take them in NotificationHelper's constructor order, so keep that order when adding or
     * removing a dependency.
     */
    private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;
    private final Provider<BannerInteractor> bannerInteractorProvider;
    private final Provider<Context> contextProvider;
    private final Provider<EnvelopeInteractor> envelopeInteractorProvider;
    private final Provider<FolderRepository> folderRepositoryProvider;
    private final Provider<FolderUiBridge> folderUiBridgeProvider;
    private final Provider<PromotionListRepository> promotionListRepositoryProvider;
    private final Provider<PushApiService> pushApiServiceProvider;

    /**
     * Only stores the providers. A failing or missing dependency therefore shows up at get(), not
     * here.
     */
    public NotificationHelper_Factory(Provider<Context> contextProvider, Provider<PushApiService> pushApiServiceProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<EnvelopeInteractor> envelopeInteractorProvider, Provider<FolderRepository> folderRepositoryProvider, Provider<FolderUiBridge> folderUiBridgeProvider, Provider<PromotionListRepository> promotionListRepositoryProvider, Provider<BannerInteractor> bannerInteractorProvider) {
        this.contextProvider = contextProvider;
        this.pushApiServiceProvider = pushApiServiceProvider;
        this.accountManagerSingletonProvider = accountManagerSingletonProvider;
        this.envelopeInteractorProvider = envelopeInteractorProvider;
        this.folderRepositoryProvider = folderRepositoryProvider;
        this.folderUiBridgeProvider = folderUiBridgeProvider;
        this.promotionListRepositoryProvider = promotionListRepositoryProvider;
        this.bannerInteractorProvider = bannerInteractorProvider;
    }

    @Override // javax.inject.Provider
    public NotificationHelper get() {
        // Each call resolves all eight providers and constructs a new NotificationHelper, because
        // this factory caches nothing. The providers are resolved left to right in constructor
        // order, so the context is fetched first and the banner interactor last.
        return newInstance(this.contextProvider.get(), this.pushApiServiceProvider.get(), this.accountManagerSingletonProvider.get(), this.envelopeInteractorProvider.get(), this.folderRepositoryProvider.get(), this.folderUiBridgeProvider.get(), this.promotionListRepositoryProvider.get(), this.bannerInteractorProvider.get());
    }

    /**
     * Same as the constructor; it is the static entry point for code that wires the factory.
     */
    public static NotificationHelper_Factory create(Provider<Context> contextProvider, Provider<PushApiService> pushApiServiceProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<EnvelopeInteractor> envelopeInteractorProvider, Provider<FolderRepository> folderRepositoryProvider, Provider<FolderUiBridge> folderUiBridgeProvider, Provider<PromotionListRepository> promotionListRepositoryProvider, Provider<BannerInteractor> bannerInteractorProvider) {
        return new NotificationHelper_Factory(contextProvider, pushApiServiceProvider, accountManagerSingletonProvider, envelopeInteractorProvider, folderRepositoryProvider, folderUiBridgeProvider, promotionListRepositoryProvider, bannerInteractorProvider);
    }

    /**
     * Builds the helper from values already at hand and passes them through unchanged, in the
     * constructor's parameter order.
     */
    public static NotificationHelper newInstance(Context context, PushApiService pushApiService, AccountManagerSingleton accountManagerSingleton, EnvelopeInteractor envelopeInteractor, FolderRepository folderRepository, FolderUiBridge folderUiBridge, PromotionListRepository promotionListRepository, BannerInteractor bannerInteractor) {
        return new NotificationHelper(context, pushApiService, accountManagerSingleton, envelopeInteractor, folderRepository, folderUiBridge, promotionListRepository, bannerInteractor);
    }
}
