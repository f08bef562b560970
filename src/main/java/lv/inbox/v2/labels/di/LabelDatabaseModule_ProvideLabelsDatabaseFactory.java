/*
 * Creates the UserLabelDatabase through LabelDatabaseModule from a Context, which the qualifier
 * metadata marks as the ApplicationContext binding. get() resolves that context and passes it to
 * provideLabelsDatabase. A null result is rejected with NullPointerException. This class caches
 * nothing, so keeping to the Singleton scope named in the metadata is up to whoever calls get().
 */
package lv.inbox.v2.labels.di;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.labels.data.local.UserLabelDatabase;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LabelDatabaseModule_ProvideLabelsDatabaseFactory implements Factory<UserLabelDatabase> {
  // Resolved on every get(). Each call therefore invokes the module's provideLabelsDatabase again
  // rather than reusing an earlier result.
  private final Provider<Context> appContextProvider;

  public LabelDatabaseModule_ProvideLabelsDatabaseFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public UserLabelDatabase get() {
    return provideLabelsDatabase(appContextProvider.get());
  }

  public static LabelDatabaseModule_ProvideLabelsDatabaseFactory create(
      Provider<Context> appContextProvider) {
    return new LabelDatabaseModule_ProvideLabelsDatabaseFactory(appContextProvider);
  }

  // The Context passed here is handed to the module unchanged. A null return from the module
  // throws instead of being returned.
  public static UserLabelDatabase provideLabelsDatabase(Context appContext) {
    return Preconditions.checkNotNullFromProvides(LabelDatabaseModule.INSTANCE.provideLabelsDatabase(appContext));
  }
}
