package lv.inbox.v2.subscription.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.subscription.PurchaseInteractor;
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
public final class PurchaseModule_ProvidePurchaseInteractorFactory implements Factory<PurchaseInteractor> {
  private final Provider<PurchaseServiceRepository> purchaseServiceRepositoryProvider;

  public PurchaseModule_ProvidePurchaseInteractorFactory(Provider<PurchaseServiceRepository> purchaseServiceRepositoryProvider) {
    this.purchaseServiceRepositoryProvider = purchaseServiceRepositoryProvider;
  }

  @Override
  public PurchaseInteractor get() {
    return providePurchaseInteractor(purchaseServiceRepositoryProvider.get());
  }

  public static PurchaseModule_ProvidePurchaseInteractorFactory create(Provider<PurchaseServiceRepository> purchaseServiceRepositoryProvider) {
    return new PurchaseModule_ProvidePurchaseInteractorFactory(purchaseServiceRepositoryProvider);
  }

  public static PurchaseInteractor providePurchaseInteractor(PurchaseServiceRepository purchaseServiceRepository) {
    return Preconditions.checkNotNullFromProvides(PurchaseModule.INSTANCE.providePurchaseInteractor(purchaseServiceRepository));
  }
}
