/*
 * Dagger-generated injector that fills eight fields of a ContactsSyncAdapterService from
 * providers. The constructor and create only keep the providers. injectMembers calls get() on each
 * provider in a fixed order and passes the result to a static method that assigns one field. Those
 * static methods can also be called directly to set a single field, and each carries an
 * @InjectedFieldSignature naming the field it writes. Because the methods assign the fields
 * directly from this class, the service's fields must not be private.
 */
package lv.inbox.mailapp.sync;

import android.accounts.AccountManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.sync.contacts.LocalAddressBook;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.mailapp.util.Prefs;
import lv.inbox.v2.rest.ServiceBuilder;
import lv.inbox.v2.sync.contacts.ContactSyncer;

@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ContactsSyncAdapterService_MembersInjector implements MembersInjector<ContactsSyncAdapterService> {
  // Each provider is asked once per injectMembers call; an unscoped provider therefore hands each
  // injected service its own new object.
  private final Provider<AppConf> appConfProvider;

  private final Provider<ContactSyncer.Factory> contactSyncerFactoryProvider;

  private final Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider;

  private final Provider<LocalAddressBook.Factory> localAddressBookFactoryProvider;

  private final Provider<ContactObservingImporter> importerProvider;

  // Fully qualified because the ServiceBuilder imported above is the one from the v2 package; this
  // one is the factory from the retrofit package.
  private final Provider<lv.inbox.mailapp.rest.retrofit.ServiceBuilder.Factory> serviceFactoryProvider;

  private final Provider<Prefs> prefsProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public ContactsSyncAdapterService_MembersInjector(Provider<AppConf> appConfProvider,
      Provider<ContactSyncer.Factory> contactSyncerFactoryProvider,
      Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider,
      Provider<LocalAddressBook.Factory> localAddressBookFactoryProvider,
      Provider<ContactObservingImporter> importerProvider,
      Provider<lv.inbox.mailapp.rest.retrofit.ServiceBuilder.Factory> serviceFactoryProvider,
      Provider<Prefs> prefsProvider, Provider<AccountManager> accountManagerProvider) {
    this.appConfProvider = appConfProvider;
    this.contactSyncerFactoryProvider = contactSyncerFactoryProvider;
    this.serviceBuilderFactoryProvider = serviceBuilderFactoryProvider;
    this.localAddressBookFactoryProvider = localAddressBookFactoryProvider;
    this.importerProvider = importerProvider;
    this.serviceFactoryProvider = serviceFactoryProvider;
    this.prefsProvider = prefsProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  // Static factory equivalent to the constructor; no provider is invoked until injectMembers runs.
  public static MembersInjector<ContactsSyncAdapterService> create(
      Provider<AppConf> appConfProvider,
      Provider<ContactSyncer.Factory> contactSyncerFactoryProvider,
      Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider,
      Provider<LocalAddressBook.Factory> localAddressBookFactoryProvider,
      Provider<ContactObservingImporter> importerProvider,
      Provider<lv.inbox.mailapp.rest.retrofit.ServiceBuilder.Factory> serviceFactoryProvider,
      Provider<Prefs> prefsProvider, Provider<AccountManager> accountManagerProvider) {
    return new ContactsSyncAdapterService_MembersInjector(appConfProvider, contactSyncerFactoryProvider, serviceBuilderFactoryProvider, localAddressBookFactoryProvider, importerProvider, serviceFactoryProvider, prefsProvider, accountManagerProvider);
  }

  @Override
  public void injectMembers(ContactsSyncAdapterService instance) {
    // Providers are resolved in this order, so any failure or side effect in one provider happens
    // before the later fields are set, leaving those unset.
    injectAppConf(instance, appConfProvider.get());
    injectContactSyncerFactory(instance, contactSyncerFactoryProvider.get());
    injectServiceBuilderFactory(instance, serviceBuilderFactoryProvider.get());
    injectLocalAddressBookFactory(instance, localAddressBookFactoryProvider.get());
    injectImporter(instance, importerProvider.get());
    injectServiceFactory(instance, serviceFactoryProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
  }

  // The annotation records the exact field this method writes, letting Dagger's tooling match the
  // method to the injected field.
  @InjectedFieldSignature("lv.inbox.mailapp.sync.ContactsSyncAdapterService.appConf")
  public static void injectAppConf(ContactsSyncAdapterService instance, AppConf appConf) {
    instance.appConf = appConf;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.sync.ContactsSyncAdapterService.contactSyncerFactory")
  public static void injectContactSyncerFactory(ContactsSyncAdapterService instance,
      ContactSyncer.Factory contactSyncerFactory) {
    instance.contactSyncerFactory = contactSyncerFactory;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.sync.ContactsSyncAdapterService.serviceBuilderFactory")
  public static void injectServiceBuilderFactory(ContactsSyncAdapterService instance,
      ServiceBuilder.Factory serviceBuilderFactory) {
    instance.serviceBuilderFactory = serviceBuilderFactory;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.sync.ContactsSyncAdapterService.localAddressBookFactory")
  public static void injectLocalAddressBookFactory(ContactsSyncAdapterService instance,
      LocalAddressBook.Factory localAddressBookFactory) {
    instance.localAddressBookFactory = localAddressBookFactory;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.sync.ContactsSyncAdapterService.importer")
  public static void injectImporter(ContactsSyncAdapterService instance,
      ContactObservingImporter importer) {
    instance.importer = importer;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.sync.ContactsSyncAdapterService.serviceFactory")
  public static void injectServiceFactory(ContactsSyncAdapterService instance,
      lv.inbox.mailapp.rest.retrofit.ServiceBuilder.Factory serviceFactory) {
    instance.serviceFactory = serviceFactory;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.sync.ContactsSyncAdapterService.prefs")
  public static void injectPrefs(ContactsSyncAdapterService instance, Prefs prefs) {
    instance.prefs = prefs;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.sync.ContactsSyncAdapterService.accountManager")
  public static void injectAccountManager(ContactsSyncAdapterService instance,
      AccountManager accountManager) {
    // Plain field assignment with no null check, so whatever the provider returned, null included,
    // is stored as is.
    instance.accountManager = accountManager;
  }
}
