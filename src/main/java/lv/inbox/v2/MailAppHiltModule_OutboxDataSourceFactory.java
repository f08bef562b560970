/*
 * Supplies an OutboxDataSource by passing an application-qualified Context from its provider to
 * the module's outboxDataSource method.
 */
package lv.inbox.v2;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.dal.outbox.OutboxDataSource;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MailAppHiltModule_OutboxDataSourceFactory implements Factory<OutboxDataSource> {
  private final Provider<Context> appContextProvider;

  public MailAppHiltModule_OutboxDataSourceFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  /**
   * Reads the provider on each call and builds nothing ahead of time; nothing is cached, so the
   * number of OutboxDataSource instances depends on the module.
   */
  @Override
  public OutboxDataSource get() {
    return outboxDataSource(appContextProvider.get());
  }

  public static MailAppHiltModule_OutboxDataSourceFactory create(
      Provider<Context> appContextProvider) {
    return new MailAppHiltModule_OutboxDataSourceFactory(appContextProvider);
  }

  public static OutboxDataSource outboxDataSource(Context appContext) {
    // A null result from the module throws NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.outboxDataSource(appContext));
  }
}
