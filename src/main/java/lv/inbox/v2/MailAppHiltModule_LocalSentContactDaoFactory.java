/*
 * Supplies a LocalSentContactDao from a LocalSentContactDatabase rather than from a Context, so it
 * depends on whatever supplies the database provider. get() resolves the database first and then
 * asks the module for the DAO built from it.
 */
package lv.inbox.v2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.v2.sync.contacts.data.LocalSentContactDao;
import lv.inbox.v2.sync.contacts.data.LocalSentContactDatabase;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MailAppHiltModule_LocalSentContactDaoFactory implements Factory<LocalSentContactDao> {
  /**
   * No qualifier is recorded for this dependency, unlike the Context-based factories.
   */
  private final Provider<LocalSentContactDatabase> databaseProvider;

  public MailAppHiltModule_LocalSentContactDaoFactory(
      Provider<LocalSentContactDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LocalSentContactDao get() {
    return localSentContactDao(databaseProvider.get());
  }

  public static MailAppHiltModule_LocalSentContactDaoFactory create(
      Provider<LocalSentContactDatabase> databaseProvider) {
    return new MailAppHiltModule_LocalSentContactDaoFactory(databaseProvider);
  }

  public static LocalSentContactDao localSentContactDao(LocalSentContactDatabase database) {
    // Rejects a null DAO with NullPointerException.
    return Preconditions.checkNotNullFromProvides(MailAppHiltModule.INSTANCE.localSentContactDao(database));
  }
}
