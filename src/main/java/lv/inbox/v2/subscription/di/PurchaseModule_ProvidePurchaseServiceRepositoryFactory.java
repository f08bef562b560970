package lv.inbox.v2.subscription.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.subscription.service.PurchaseService;
import lv.inbox.v2.subscription.service.PurchaseServiceRepository;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PurchaseModule_ProvidePurchaseServiceRepositoryFactory implements Factory<PurchaseServiceRepository> {
  private final Provider<PurchaseService> purchaseServiceProvider;

  public PurchaseModule_ProvidePurchaseServiceRepositoryFactory(Provider<PurchaseService> purchaseServiceProvider) {
    this.purchaseServiceProvider = purchaseServiceProvider;
  }

  @Override
  public PurchaseServiceRepository get() {
    return providePurchaseServiceRepository(purchaseServiceProvider.get());
  }

  public static PurchaseModule_ProvidePurchaseServiceRepositoryFactory create(Provider<PurchaseService> purchaseServiceProvider) {
    return new PurchaseModule_ProvidePurchaseServiceRepositoryFactory(purchaseServiceProvider);
  }

  public static PurchaseServiceRepository providePurchaseServiceRepository(PurchaseService purchaseService) {
    return Preconditions.checkNotNullFromProvides(PurchaseModule.INSTANCE.providePurchaseServiceRepository(purchaseService));
  }
}
