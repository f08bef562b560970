/*
 * Supplies an RXOutboxDataSource: get() resolves the application Context from the stored provider
 * and passes it to rxOutboxDataSource, which has the MailAppHiltModule singleton build the source
 * and refuses a null.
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
public final class MailAppHiltModule_RxOutboxDataSourceFactory implements Factory<RXOutboxDataSource> {
  /**
   * Qualified as the application Context by the annotation above; it is read on every get(), never
   * in the constructor.
   */
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_RxOutboxDataSourceFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public RXOutboxDataSource get() {
    return rxOutboxDataSource(appContextProvider.get());
  }

  public static MailAppHiltModule_RxOutboxDataSourceFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_RxOutboxDataSourceFactory(appContextProvider);
  }

  /**
   * Nothing is cached, so each call reaches the module again.
   */
  public static RXOutboxDataSource rxOutboxDataSource(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.rxOutboxDataSource(appContext));
  }
}
