/*
 * Supplies an EnvelopeDao to Dagger by taking an EnvelopeDatabase from its provider on each get()
 * and passing it to DatabaseModule.provideEnvelopeListDao. The static create and
 * provideEnvelopeListDao methods let a component build this factory or call the module directly.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.local.EnvelopeDao;
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideEnvelopeListDaoFactory implements Factory<EnvelopeDao> {
  /**
   * Held as a provider, so the database is requested only when get() runs, not when the factory is
   * built.
   */
  private final Provider<EnvelopeDatabase> databaseProvider;

  public DatabaseModule_ProvideEnvelopeListDaoFactory(Provider<EnvelopeDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public EnvelopeDao get() {
    return provideEnvelopeListDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideEnvelopeListDaoFactory create(
      Provider<EnvelopeDatabase> databaseProvider) {
    return new DatabaseModule_ProvideEnvelopeListDaoFactory(databaseProvider);
  }

  public static EnvelopeDao provideEnvelopeListDao(EnvelopeDatabase database) {
    // Throws NullPointerException if the module method returns null, so a missing DAO fails here
    // rather than at a later use.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideEnvelopeListDao(database));
  }
}
