/*
 * Produces the PromotionListDao from an EnvelopeDatabase. get() resolves the database provider,
 * and DatabaseModule.providePromotionListDao turns it into the DAO, so promotion data uses the
 * same database type as envelopes and the outbox.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase;
import lv.inbox.v2.promotion.data.PromotionListDao;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvidePromotionListDaoFactory implements Factory<PromotionListDao> {
  private final Provider<EnvelopeDatabase> databaseProvider;

  public DatabaseModule_ProvidePromotionListDaoFactory(Provider<EnvelopeDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PromotionListDao get() {
    return providePromotionListDao(databaseProvider.get());
  }

  /**
   * Static entry point a component can use to wrap a database provider without calling the
   * constructor itself.
   */
  public static DatabaseModule_ProvidePromotionListDaoFactory create(
      Provider<EnvelopeDatabase> databaseProvider) {
    return new DatabaseModule_ProvidePromotionListDaoFactory(databaseProvider);
  }

  public static PromotionListDao providePromotionListDao(EnvelopeDatabase database) {
    // A null DAO from the module is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePromotionListDao(database));
  }
}
