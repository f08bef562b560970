/*
 * Supplies an RXOpLogDataSource.Factory: get() pulls the application Context from the stored
 * provider and forwards it to rxopLogDataSourceFactory, which asks the MailAppHiltModule singleton
 * for the factory and throws if it gets null.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.dal.oplog.RXOpLogDataSource;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_RxopLogDataSourceFactoryFactory implements Factory<RXOpLogDataSource.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_RxopLogDataSourceFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public RXOpLogDataSource.Factory get() {
    return rxopLogDataSourceFactory(appContextProvider.get());
  }

  /**
   * Only stores the provider; the Context is looked up on each get().
   */
  public static MailAppHiltModule_RxopLogDataSourceFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_RxopLogDataSourceFactoryFactory(appContextProvider);
  }

  /**
   * Holds no state, so each call reaches the module again; a null result throws.
   */
  public static RXOpLogDataSource.Factory rxopLogDataSourceFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.rxopLogDataSourceFactory(appContext));
  }
}
