/*
 * Creates UserLabelApiRepositoryImpl by calling its constructor with a ServiceBuilder.Factory, the
 * AppConf and the Android AccountManager. get resolves the three providers in that order and
 * passes them to newInstance, the one place the constructor is called. A change to the
 * constructor's parameters has to be mirrored in the fields, create, get and newInstance.
 */
package lv.inbox.v2.labels.api;

import android.accounts.AccountManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.util.AppConf;
import lv.inbox.v2.rest.ServiceBuilder;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UserLabelApiRepositoryImpl_Factory implements Factory<UserLabelApiRepositoryImpl> {
  private final Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider;

  private final Provider<AppConf> appConfProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public UserLabelApiRepositoryImpl_Factory(Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider, Provider<AppConf> appConfProvider, Provider<AccountManager> accountManagerProvider) {
    this.serviceBuilderFactoryProvider = serviceBuilderFactoryProvider;
    this.appConfProvider = appConfProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public UserLabelApiRepositoryImpl get() {
    // Providers are resolved on every call and nothing is held here.
    return newInstance(serviceBuilderFactoryProvider.get(), appConfProvider.get(), accountManagerProvider.get());
  }

  public static UserLabelApiRepositoryImpl_Factory create(Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider, Provider<AppConf> appConfProvider, Provider<AccountManager> accountManagerProvider) {
    return new UserLabelApiRepositoryImpl_Factory(serviceBuilderFactoryProvider, appConfProvider, accountManagerProvider);
  }

  public static UserLabelApiRepositoryImpl newInstance(ServiceBuilder.Factory serviceBuilderFactory, AppConf appConf, AccountManager accountManager) {
    return new UserLabelApiRepositoryImpl(serviceBuilderFactory, appConf, accountManager);
  }
}
