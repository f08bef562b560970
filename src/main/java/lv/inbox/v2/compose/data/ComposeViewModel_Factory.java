/*
 * Creates ComposeViewModel from nine dependencies, each held as a Provider. Among them are the
 * alias and signature service, the contacts provider, account and message access, contact and
 * address-book factories, the folder UI bridge, the settings store and the sent-contact DAO. The
 * constructor stores the providers untouched, and get() resolves all of them at once and passes
 * them to newInstance. No scope is declared, so every get() returns a separate view model.
 */
package lv.inbox.v2.compose.data;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.dal.contact.ContactDataSource;
import lv.inbox.mailapp.sync.contacts.LocalAddressBook;
import lv.inbox.v2.compose.api.AliasSignatureService;
import lv.inbox.v2.folderlist.data.FolderUiBridge;
import lv.inbox.v2.login.AccountManagerSingleton;
import lv.inbox.v2.message.MessageInteractor;
import lv.inbox.v2.settings.SettingsDataStore;
import lv.inbox.v2.sync.contacts.data.LocalSentContactDao;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class ComposeViewModel_Factory implements Factory<ComposeViewModel> {
  // Typed to the AliasSignatureService interface, so the component decides which implementation is
  // supplied.
  private final Provider<AliasSignatureService> aliasSignatureApiServiceProvider;

  // Yields this package's ContactsProvider, which is itself built from the application-qualified
  // Context.
  private final Provider<ContactsProvider> contactsProvider;

  private final Provider<AccountManagerSingleton> accountManagerSingletonProvider;

  private final Provider<MessageInteractor> messageInteractorProvider;

  // Supplies the Factory type, not a finished ContactDataSource, so the view model receives a way
  // to build data sources rather than a single one.
  private final Provider<ContactDataSource.Factory> contactDataSourceFactoryProvider;

  // Like the field above, this passes a factory for LocalAddressBook instead of an address book
  // instance.
  private final Provider<LocalAddressBook.Factory> localAddressBookFactoryProvider;

  private final Provider<FolderUiBridge> folderUiBridgeProvider;

  private final Provider<SettingsDataStore> settingsDataStoreProvider;

  private final Provider<LocalSentContactDao> localSentContactDaoProvider;

  public ComposeViewModel_Factory(
      Provider<AliasSignatureService> aliasSignatureApiServiceProvider,
      Provider<ContactsProvider> contactsProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<MessageInteractor> messageInteractorProvider,
      Provider<ContactDataSource.Factory> contactDataSourceFactoryProvider,
      Provider<LocalAddressBook.Factory> localAddressBookFactoryProvider,
      Provider<FolderUiBridge> folderUiBridgeProvider,
      Provider<SettingsDataStore> settingsDataStoreProvider,
      Provider<LocalSentContactDao> localSentContactDaoProvider) {
    this.aliasSignatureApiServiceProvider = aliasSignatureApiServiceProvider;
    this.contactsProvider = contactsProvider;
    this.accountManagerSingletonProvider = accountManagerSingletonProvider;
    this.messageInteractorProvider = messageInteractorProvider;
    this.contactDataSourceFactoryProvider = contactDataSourceFactoryProvider;
    this.localAddressBookFactoryProvider = localAddressBookFactoryProvider;
    this.folderUiBridgeProvider = folderUiBridgeProvider;
    this.settingsDataStoreProvider = settingsDataStoreProvider;
    this.localSentContactDaoProvider = localSentContactDaoProvider;
  }

  @Override
  public ComposeViewModel get() {
    // All nine providers are read in constructor order on each call, even if the view model later
    // uses only some of them. Any provider failure aborts the call before ComposeViewModel's
    // constructor runs.
    return newInstance(aliasSignatureApiServiceProvider.get(), contactsProvider.get(), accountManagerSingletonProvider.get(), messageInteractorProvider.get(), contactDataSourceFactoryProvider.get(), localAddressBookFactoryProvider.get(), folderUiBridgeProvider.get(), settingsDataStoreProvider.get(), localSentContactDaoProvider.get());
  }

  public static ComposeViewModel_Factory create(
      Provider<AliasSignatureService> aliasSignatureApiServiceProvider,
      Provider<ContactsProvider> contactsProvider,
      Provider<AccountManagerSingleton> accountManagerSingletonProvider,
      Provider<MessageInteractor> messageInteractorProvider,
      Provider<ContactDataSource.Factory> contactDataSourceFactoryProvider,
      Provider<LocalAddressBook.Factory> localAddressBookFactoryProvider,
      Provider<FolderUiBridge> folderUiBridgeProvider,
      Provider<SettingsDataStore> settingsDataStoreProvider,
      Provider<LocalSentContactDao> localSentContactDaoProvider) {
    // Argument order mirrors the constructor. Because all nine parameter types differ, a
    // misordered argument would fail to compile rather than silently swap dependencies.
    return new ComposeViewModel_Factory(aliasSignatureApiServiceProvider, contactsProvider, accountManagerSingletonProvider, messageInteractorProvider, contactDataSourceFactoryProvider, localAddressBookFactoryProvider, folderUiBridgeProvider, settingsDataStoreProvider, localSentContactDaoProvider);
  }

  public static ComposeViewModel newInstance(AliasSignatureService aliasSignatureApiService,
      ContactsProvider contactsProvider, AccountManagerSingleton accountManagerSingleton,
      MessageInteractor messageInteractor,
      ContactDataSource.Factory contactDataSourceFactory,
      LocalAddressBook.Factory localAddressBookFactory, FolderUiBridge folderUiBridge,
      SettingsDataStore settingsDataStore, LocalSentContactDao localSentContactDao) {
    // Lets a caller build the view model from objects it already holds, with no providers
    // involved.
    return new ComposeViewModel(aliasSignatureApiService, contactsProvider, accountManagerSingleton, messageInteractor, contactDataSourceFactory, localAddressBookFactory, folderUiBridge, settingsDataStore, localSentContactDao);
  }
}
