/*
 * Supplies an RXEnvelopeDataSource.Factory, not a data source: get() takes the application Context
 * from its provider and calls rxenvelopeDataSourceFactory, which obtains the factory from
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

import lv.inbox.mailapp.dal.envelope.RXEnvelopeDataSource;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_RxenvelopeDataSourceFactoryFactory implements Factory<RXEnvelopeDataSource.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_RxenvelopeDataSourceFactoryFactory(
      Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public RXEnvelopeDataSource.Factory get() {
    return rxenvelopeDataSourceFactory(appContextProvider.get());
  }

  /**
   * Equivalent to the constructor; the Context provider is kept unresolved until get().
   */
  public static MailAppHiltModule_RxenvelopeDataSourceFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_RxenvelopeDataSourceFactoryFactory(appContextProvider);
  }

  /**
   * Can be called directly with a Context; a null from the module makes checkNotNullFromProvides
   * throw, and nothing is kept between calls.
   */
  public static RXEnvelopeDataSource.Factory rxenvelopeDataSourceFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.rxenvelopeDataSourceFactory(appContext));
  }
}
