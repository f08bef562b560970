/*
 * Supplies a ServiceBuilder.AdsFactory from the mailapp.rest.retrofit package: get() fetches the
 * application Context from its provider and hands it to serviceBuilderAdsFactory, which calls the
 * MailAppHiltModule singleton and checks for null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_ServiceBuilderAdsFactoryFactory implements Factory<ServiceBuilder.AdsFactory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_ServiceBuilderAdsFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ServiceBuilder.AdsFactory get() {
    return serviceBuilderAdsFactory(appContextProvider.get());
  }

  /**
   * Equivalent to the constructor; the Context is resolved lazily, once per get().
   */
  public static MailAppHiltModule_ServiceBuilderAdsFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_ServiceBuilderAdsFactoryFactory(appContextProvider);
  }

  /**
   * Each call reaches the module again, and a null return throws instead of being injected.
   */
  public static ServiceBuilder.AdsFactory serviceBuilderAdsFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.serviceBuilderAdsFactory(appContext));
  }
}
