/*
 * Builds BannerService from two HttpClient instances through
 * BannerModule.INSTANCE.provideBannerService and checks the result for null before returning it.
 * Because both inputs share the HttpClient type, the QualifierMetadata records that a Named
 * qualifier is used to tell them apart in the binding graph.
 */
package lv.inbox.v2.messagelist.banner.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.ktor.client.HttpClient;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.banner.BannerService;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class BannerModule_ProvideBannerServiceFactory implements Factory<BannerService> {
  private final Provider<HttpClient> httpClientProvider;

  /**
   * Both parameters have type HttpClient, so only their position separates them: swapping the two
   * providers in create() or in this constructor would still compile but hand the service the
   * wrong client.
   */
  private final Provider<HttpClient> httpCacheProvider;

  public BannerModule_ProvideBannerServiceFactory(Provider<HttpClient> httpClientProvider,
      Provider<HttpClient> httpCacheProvider) {
    this.httpClientProvider = httpClientProvider;
    this.httpCacheProvider = httpCacheProvider;
  }

  @Override
  public BannerService get() {
    return provideBannerService(httpClientProvider.get(), httpCacheProvider.get());
  }

  public static BannerModule_ProvideBannerServiceFactory create(
      Provider<HttpClient> httpClientProvider, Provider<HttpClient> httpCacheProvider) {
    return new BannerModule_ProvideBannerServiceFactory(httpClientProvider, httpCacheProvider);
  }

  public static BannerService provideBannerService(HttpClient httpClient, HttpClient httpCache) {
    return Preconditions.checkNotNullFromProvides(BannerModule.INSTANCE.provideBannerService(httpClient, httpCache));
  }
}
