package lv.inbox.v2.subscription;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.login.AccountManagerSingleton;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PurchaseViewModel_Factory implements Factory<PurchaseViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<PurchaseInteractor> purchaseInteractorProvider;

  public PurchaseViewModel_Factory(Provider<Context> contextProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<PurchaseInteractor> purchaseInteractorProvider) {
    this.contextProvider = contextProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.purchaseInteractorProvider = purchaseInteractorProvider;
  }

  @Override
  public PurchaseViewModel get() {
    return newInstance(contextProvider.get(), accountManagerSingletonProvider.get(), purchaseInteractorProvider.get());
  }

  public static PurchaseViewModel_Factory create(Provider<Context> contextProvider, Provider<AccountManagerSingleton> accountManagerSingletonProvider, Provider<PurchaseInteractor> purchaseInteractorProvider) {
    return new PurchaseViewModel_Factory(contextProvider, accountManagerSingletonProvider, purchaseInteractorProvider);
  }

  public static PurchaseViewModel newInstance(Context context, AccountManagerSingleton accountManagerSingleton, PurchaseInteractor purchaseInteractor) {
    return new PurchaseViewModel(context, accountManagerSingleton, purchaseInteractor);
  }
}
