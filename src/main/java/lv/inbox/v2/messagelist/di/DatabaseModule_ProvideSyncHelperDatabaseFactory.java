/*
 * Creates the EnvelopSyncHelperDatabase by passing the application Context to
 * DatabaseModule.provideSyncHelperDatabase. get() resolves the context provider each time and
 * delegates to the module.
 */
package lv.inbox.v2.messagelist.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.local.EnvelopSyncHelperDatabase;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class DatabaseModule_ProvideSyncHelperDatabaseFactory implements Factory<EnvelopSyncHelperDatabase> {
  private final Provider<Context> appContextProvider;

  public DatabaseModule_ProvideSyncHelperDatabaseFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public EnvelopSyncHelperDatabase get() {
    // This class keeps no result, so each call asks the module to provide a database again.
    return provideSyncHelperDatabase(appContextProvider.get());
  }

  public static DatabaseModule_ProvideSyncHelperDatabaseFactory create(
      Provider<Context> appContextProvider) {
    return new DatabaseModule_ProvideSyncHelperDatabaseFactory(appContextProvider);
  }

  public static EnvelopSyncHelperDatabase provideSyncHelperDatabase(Context appContext) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSyncHelperDatabase(appContext));
  }
}
