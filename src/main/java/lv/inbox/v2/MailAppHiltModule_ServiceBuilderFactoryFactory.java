/*
 * Supplies ServiceBuilder.Factory from the mailapp.rest.retrofit package: get() resolves the
 * application Context and passes it to serviceBuilderFactory, which obtains the factory from
 * MailAppHiltModule.INSTANCE and rejects null.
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

/**
 * The ServiceBuilderFactoryV2 binding beside this one returns a type of the same simple name from
 * lv.inbox.v2.rest, so the import decides which one this class produces.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_ServiceBuilderFactoryFactory implements Factory<ServiceBuilder.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_ServiceBuilderFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ServiceBuilder.Factory get() {
    return serviceBuilderFactory(appContextProvider.get());
  }

  public static MailAppHiltModule_ServiceBuilderFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_ServiceBuilderFactoryFactory(appContextProvider);
  }

  /**
   * A null from the module throws; no result is kept between calls.
   */
  public static ServiceBuilder.Factory serviceBuilderFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.serviceBuilderFactory(appContext));
  }
}
