/*
 * Fills the four injected fields of ContactManageService. It holds one provider per dependency;
 * injectMembers takes a value from each and stores it through the matching static setter. The
 * setters write the fields directly, so those fields need package or wider visibility. The setters
 * can also be called on their own to set a single field.
 */
package lv.inbox.mailapp.activity.settings;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;
import lv.inbox.mailapp.sync.contacts.LocalAddressBook;
import lv.inbox.mailapp.util.AppConf;
import lv.inbox.v2.sync.contacts.ContactSyncer;

@QualifierMetadata
@DaggerGenerated
public final class ContactManageService_MembersInjector implements MembersInjector<ContactManageService> {
  /**
   * Each provider is asked only when injectMembers runs, so whether two services share an instance
   * depends on how that dependency is bound.
   */
  private final Provider<ContactSyncer.Factory> contactSyncerFactoryProvider;

  private final Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider;

  private final Provider<AppConf> appConfProvider;

  private final Provider<LocalAddressBook.Factory> localAddressBookFactoryProvider;

  public ContactManageService_MembersInjector(Provider<ContactSyncer.Factory> contactSyncerFactoryProvider, Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider, Provider<AppConf> appConfProvider, Provider<LocalAddressBook.Factory> localAddressBookFactoryProvider) {
    this.contactSyncerFactoryProvider = contactSyncerFactoryProvider;
    this.serviceBuilderFactoryProvider = serviceBuilderFactoryProvider;
    this.appConfProvider = appConfProvider;
    this.localAddressBookFactoryProvider = localAddressBookFactoryProvider;
  }

  /**
   * Static factory that only passes the four providers to the constructor.
   */
  public static MembersInjector<ContactManageService> create(Provider<ContactSyncer.Factory> contactSyncerFactoryProvider, Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider, Provider<AppConf> appConfProvider, Provider<LocalAddressBook.Factory> localAddressBookFactoryProvider) {
    return new ContactManageService_MembersInjector(contactSyncerFactoryProvider, serviceBuilderFactoryProvider, appConfProvider, localAddressBookFactoryProvider);
  }

  @Override
  public void injectMembers(ContactManageService instance) {
    // The values are taken one at a time in this order; if a provider throws, the fields set
    // before it stay set and the later ones stay unset.
    injectContactSyncerFactory(instance, contactSyncerFactoryProvider.get());
    injectServiceBuilderFactory(instance, serviceBuilderFactoryProvider.get());
    injectAppConf(instance, appConfProvider.get());
    injectLocalAddressBookFactory(instance, localAddressBookFactoryProvider.get());
  }

  /**
   * The annotation names the exact field this setter writes,
   * ContactManageService.contactSyncerFactory.
   */
  @InjectedFieldSignature("lv.inbox.mailapp.activity.settings.ContactManageService.contactSyncerFactory")
  public static void injectContactSyncerFactory(ContactManageService instance, ContactSyncer.Factory contactSyncerFactory) {
    instance.contactSyncerFactory = contactSyncerFactory;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.activity.settings.ContactManageService.serviceBuilderFactory")
  public static void injectServiceBuilderFactory(ContactManageService instance, ServiceBuilder.Factory serviceBuilderFactory) {
    instance.serviceBuilderFactory = serviceBuilderFactory;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.activity.settings.ContactManageService.appConf")
  public static void injectAppConf(ContactManageService instance, AppConf appConf) {
    instance.appConf = appConf;
  }

  @InjectedFieldSignature("lv.inbox.mailapp.activity.settings.ContactManageService.localAddressBookFactory")
  public static void injectLocalAddressBookFactory(ContactManageService instance, LocalAddressBook.Factory localAddressBookFactory) {
    instance.localAddressBookFactory = localAddressBookFactory;
  }
}
