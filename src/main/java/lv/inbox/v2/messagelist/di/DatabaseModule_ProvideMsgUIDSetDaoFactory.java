/*
 * Provides a MsgUIDSetDao by taking an EnvelopeDatabase from its provider and passing it to
 * DatabaseModule.provideMsgUIDSetDao.
 */
package lv.inbox.v2.messagelist.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.messagelist.datasource.local.EnvelopeDatabase;
import lv.inbox.v2.messagelist.datasource.local.MsgUIDSetDao;

/**
 * The Singleton scope metadata describes the binding, but this class stores no result, so it does
 * not by itself keep one shared DAO.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideMsgUIDSetDaoFactory implements Factory<MsgUIDSetDao> {
  private final Provider<EnvelopeDatabase> databaseProvider;

  public DatabaseModule_ProvideMsgUIDSetDaoFactory(Provider<EnvelopeDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MsgUIDSetDao get() {
    return provideMsgUIDSetDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideMsgUIDSetDaoFactory create(
      Provider<EnvelopeDatabase> databaseProvider) {
    return new DatabaseModule_ProvideMsgUIDSetDaoFactory(databaseProvider);
  }

  public static MsgUIDSetDao provideMsgUIDSetDao(EnvelopeDatabase database) {
    // Fails with NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMsgUIDSetDao(database));
  }
}
