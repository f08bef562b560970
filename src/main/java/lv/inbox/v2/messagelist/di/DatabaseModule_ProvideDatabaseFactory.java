/*
 * Supplies the EnvelopeDatabase to Dagger's graph. get() reads the application Context from its
 * provider and passes it to the static provideDatabase, which calls DatabaseModule and rejects a
 * null result.
 */
package lv.inbox.v2.messagelist.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DatabaseModule_ProvideDatabaseFactory implements Factory<EnvelopeDatabase> {
  private final Provider<Context> appContextProvider;

  public DatabaseModule_ProvideDatabaseFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public EnvelopeDatabase get() {
    // Each call fetches the context again and asks the module for a database anew, because this
    // class keeps no instance between calls.
    return provideDatabase(appContextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(Provider<Context> appContextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(appContextProvider);
  }

  public static EnvelopeDatabase provideDatabase(Context appContext) {
    // checkNotNullFromProvides throws if the module returns null, so get() never hands out null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabase(appContext));
  }
}
