/*
 * Builds FullBannerViewModel instances for Dagger from three providers: an ads service-builder
 * factory, an AdsBannerService and Prefs. The constructor only stores the providers, so nothing is
 * resolved until get() is called. get() then pulls one value from each provider in parameter order
 * and passes them to newInstance. create() wires the providers into a new factory, and
 * newInstance() is the plain constructor call, which works without any providers.
 */
package lv.inbox.v2.banner;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.v2.rest.AdsBannerService;

@ScopeMetadata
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
public final class FullBannerViewModel_Factory implements Factory<FullBannerViewModel> {
  private final Provider<ServiceBuilder.AdsFactory> serviceBuilderFactoryProvider;

  private final Provider<AdsBannerService> adsBannerServiceProvider;

  private final Provider<Prefs> prefsProvider;

  public FullBannerViewModel_Factory(Provider<ServiceBuilder.AdsFactory> serviceBuilderFactoryProvider,
      Provider<AdsBannerService> adsBannerServiceProvider, Provider<Prefs> prefsProvider) {
    this.serviceBuilderFactoryProvider = serviceBuilderFactoryProvider;
    this.adsBannerServiceProvider = adsBannerServiceProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public FullBannerViewModel get() {
    // Each call asks every provider again, so whether the three dependencies are shared or fresh
    // depends on how those providers are scoped. An exception thrown by any provider propagates,
    // and no view model is built.
    return newInstance(serviceBuilderFactoryProvider.get(), adsBannerServiceProvider.get(), prefsProvider.get());
  }

  // Returns a new factory on every call, because this factory holds per-component providers.
  public static FullBannerViewModel_Factory create(
      Provider<ServiceBuilder.AdsFactory> serviceBuilderFactoryProvider,
      Provider<AdsBannerService> adsBannerServiceProvider, Provider<Prefs> prefsProvider) {
    return new FullBannerViewModel_Factory(serviceBuilderFactoryProvider, adsBannerServiceProvider, prefsProvider);
  }

  public static FullBannerViewModel newInstance(ServiceBuilder.AdsFactory serviceBuilderFactory,
      AdsBannerService adsBannerServiceProvider, Prefs prefs) {
    return new FullBannerViewModel(serviceBuilderFactory, adsBannerServiceProvider, prefs);
  }
}
