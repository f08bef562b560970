/*
 * Supplies the ServiceBuilder.Factory from lv.inbox.v2.rest: get() pulls the application Context
 * from the stored provider and forwards it to serviceBuilderFactoryV2, which asks the
 * MailAppHiltModule singleton for it and fails on null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.rest.ServiceBuilder;

/**
 * Despite the shared simple name, this produces the lv.inbox.v2.rest type, not the
 * mailapp.rest.retrofit one supplied by the ServiceBuilderFactory binding.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_ServiceBuilderFactoryV2Factory implements Factory<ServiceBuilder.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_ServiceBuilderFactoryV2Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ServiceBuilder.Factory get() {
    return serviceBuilderFactoryV2(appContextProvider.get());
  }

  public static MailAppHiltModule_ServiceBuilderFactoryV2Factory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_ServiceBuilderFactoryV2Factory(appContextProvider);
  }

  /**
   * Nothing is cached; each call reaches the module again and a null return throws.
   */
  public static ServiceBuilder.Factory serviceBuilderFactoryV2(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.serviceBuilderFactoryV2(appContext));
  }
}
