/*
 * Supplies an EnvelopeDataSource.Factory built from an application-qualified Context. create() and
 * the constructor only keep the provider, so the Context is read and the module method runs only
 * when get() is called, through the static envelopeDataSourceFactory.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.dal.envelope.EnvelopeDataSource;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_EnvelopeDataSourceFactoryFactory implements Factory<EnvelopeDataSource.Factory> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_EnvelopeDataSourceFactoryFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public EnvelopeDataSource.Factory get() {
    return envelopeDataSourceFactory(appContextProvider.get());
  }

  public static MailAppHiltModule_EnvelopeDataSourceFactoryFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_EnvelopeDataSourceFactoryFactory(appContextProvider);
  }

  /**
   * Static, so a caller that already holds a Context can build the factory without an instance of
   * this class; a null module result raises NullPointerException.
   */
  public static EnvelopeDataSource.Factory envelopeDataSourceFactory(Context appContext) {
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.envelopeDataSourceFactory(appContext));
  }
}
