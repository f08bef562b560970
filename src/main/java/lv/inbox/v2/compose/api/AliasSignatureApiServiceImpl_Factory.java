/*
 * Supplies AliasSignatureApiServiceImpl objects built from a rest ServiceBuilder.Factory, the
 * AppConf and the Android AccountManager. The three providers are stored at construction and read
 * only inside get(), which forwards the resolved values to newInstance. create() and newInstance()
 * are the static entry points for wiring with providers and for direct construction.
 */
package lv.inbox.v2.compose.api;

import android.accounts.AccountManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.util.AppConf;
import lv.inbox.v2.rest.ServiceBuilder;

/**
 * The Singleton scope is recorded only as metadata. This factory itself builds a new instance on
 * each get(), so caching it to one per component is left to the component that owns the factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class AliasSignatureApiServiceImpl_Factory implements Factory<AliasSignatureApiServiceImpl> {
  private final Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider;

  private final Provider<AppConf> appConfProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public AliasSignatureApiServiceImpl_Factory(
      Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider,
      Provider<AppConf> appConfProvider, Provider<AccountManager> accountManagerProvider) {
    this.serviceBuilderFactoryProvider = serviceBuilderFactoryProvider;
    this.appConfProvider = appConfProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public AliasSignatureApiServiceImpl get() {
    // Each provider is resolved once per call, in the same order as the constructor parameters. If
    // one throws, the service is not constructed.
    return newInstance(serviceBuilderFactoryProvider.get(), appConfProvider.get(), accountManagerProvider.get());
  }

  public static AliasSignatureApiServiceImpl_Factory create(
      Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider,
      Provider<AppConf> appConfProvider, Provider<AccountManager> accountManagerProvider) {
    // Returns a fresh factory rather than a shared one, since it captures the given providers.
    return new AliasSignatureApiServiceImpl_Factory(serviceBuilderFactoryProvider, appConfProvider, accountManagerProvider);
  }

  public static AliasSignatureApiServiceImpl newInstance(ServiceBuilder.Factory serviceBuilderFactory,
      AppConf appConf, AccountManager accountManager) {
    // Builds the service from already-resolved objects and bypasses all providers. get() is
    // exactly this call, fed from the stored providers.
    return new AliasSignatureApiServiceImpl(serviceBuilderFactory, appConf, accountManager);
  }
}
