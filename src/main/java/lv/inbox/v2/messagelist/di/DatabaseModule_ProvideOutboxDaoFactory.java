/*
 * Hands out the OutboxDao, a type from the outbox data package, by obtaining it from the message
 * list EnvelopeDatabase through DatabaseModule.provideOutboxDao.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase;
import lv.inbox.v2.outbox.data.OutboxDao;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideOutboxDaoFactory implements Factory<OutboxDao> {
  /**
   * Resolving this provider is deferred to get(), so constructing the factory never asks for a
   * database.
   */
  private final Provider<EnvelopeDatabase> databaseProvider;

  public DatabaseModule_ProvideOutboxDaoFactory(Provider<EnvelopeDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public OutboxDao get() {
    return provideOutboxDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideOutboxDaoFactory create(
      Provider<EnvelopeDatabase> databaseProvider) {
    return new DatabaseModule_ProvideOutboxDaoFactory(databaseProvider);
  }

  public static OutboxDao provideOutboxDao(EnvelopeDatabase database) {
    // The null check turns a null module result into an immediate NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideOutboxDao(database));
  }
}
