/*
 * Hands out the UserLabelsDao that LabelDatabaseModule takes from a UserLabelDatabase. The
 * database is resolved through its provider on each get() call, and a null DAO from the module
 * fails at once instead of being injected.
 */
package lv.inbox.v2.labels.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.labels.data.local.UserLabelDatabase;
import lv.inbox.v2.labels.data.local.UserLabelsDao;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LabelDatabaseModule_ProvideLabelsDaoFactory implements Factory<UserLabelsDao> {
  // Stored as a provider so the database is looked up only when get() runs, not when this factory
  // is built.
  private final Provider<UserLabelDatabase> databaseProvider;

  public LabelDatabaseModule_ProvideLabelsDaoFactory(Provider<UserLabelDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public UserLabelsDao get() {
    return provideLabelsDao(databaseProvider.get());
  }

  public static LabelDatabaseModule_ProvideLabelsDaoFactory create(
      Provider<UserLabelDatabase> databaseProvider) {
    return new LabelDatabaseModule_ProvideLabelsDaoFactory(databaseProvider);
  }

  // If the module returns null, checkNotNullFromProvides throws NullPointerException here.
  public static UserLabelsDao provideLabelsDao(UserLabelDatabase database) {
    return Preconditions.checkNotNullFromProvides(LabelDatabaseModule.INSTANCE.provideLabelsDao(database));
  }
}
