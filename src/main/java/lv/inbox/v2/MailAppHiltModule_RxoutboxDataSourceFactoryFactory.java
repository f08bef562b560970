/*
 * Supplies an RXOutboxDataSource.Factory, a different binding from the plain RXOutboxDataSource
 * supplied beside it: get() resolves the application Context and passes it to
 * rxoutboxDataSourceFactory, which delegates to MailAppHiltModule.INSTANCE and refuses null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.dal.outbox.RXOutboxDataSource;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_RxoutboxDataSourceFactoryFactory implements Factory<RXOutboxDataSource.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_RxoutboxDataSourceFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public RXOutboxDataSource.Factory get() {
    return rxoutboxDataSourceFactory(appContextProvider.get());
  }

  /**
   * Same as the constructor; the provider is stored but not yet called.
   */
  public static MailAppHiltModule_RxoutboxDataSourceFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_RxoutboxDataSourceFactoryFactory(appContextProvider);
  }

  /**
   * Nothing is cached; a null from the module throws through checkNotNullFromProvides.
   */
  public static RXOutboxDataSource.Factory rxoutboxDataSourceFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.rxoutboxDataSourceFactory(appContext));
  }
}
