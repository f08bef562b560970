/*
 * Dagger-generated injector that assigns three fields of a SubscriptionDialog. It holds one
 * Provider per field. injectMembers asks each provider for a value and passes it to a static
 * setter that writes the field directly, so those fields must be non-private and visible from this
 * package.
 */
package lv.inbox.mailapp.activity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import lv.inbox.mailapp.rest.retrofit.ServiceBuilder;
import lv.inbox.mailapp.sync.MailSyncRequester;
import lv.inbox.mailapp.util.AppConf;

@QualifierMetadata
@DaggerGenerated
public final class SubscriptionDialog_MembersInjector implements MembersInjector<SubscriptionDialog> {
   /**
    * Providers are stored rather than values, so every injectMembers call looks each value up
    * again.
    */
   private final Provider<MailSyncRequester> syncRequesterProvider;
   private final Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider;
   private final Provider<AppConf> appConfProvider;

   public SubscriptionDialog_MembersInjector(Provider<MailSyncRequester> syncRequesterProvider, Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider, Provider<AppConf> appConfProvider) {
      this.syncRequesterProvider = syncRequesterProvider;
      this.serviceBuilderFactoryProvider = serviceBuilderFactoryProvider;
      this.appConfProvider = appConfProvider;
   }

   /**
    * Static factory equivalent to the constructor. It adds no checks, so a null provider fails
    * only later, when injectMembers calls get() on it.
    */
   public static MembersInjector<SubscriptionDialog> create(Provider<MailSyncRequester> syncRequesterProvider, Provider<ServiceBuilder.Factory> serviceBuilderFactoryProvider, Provider<AppConf> appConfProvider) {
      return new SubscriptionDialog_MembersInjector(syncRequesterProvider, serviceBuilderFactoryProvider, appConfProvider);
   }

   @Override
   public void injectMembers(SubscriptionDialog instance) {
      // Each get() runs once per injection, and the three fields are set in this fixed order. None
      // of the assignments depends on another.
      injectSyncRequester(instance, this.syncRequesterProvider.get());
      injectServiceBuilderFactory(instance, this.serviceBuilderFactoryProvider.get());
      injectAppConf(instance, this.appConfProvider.get());
   }

   /**
    * The setters can also be called on their own to set one field. The annotation names the exact
    * field each one writes.
    */
   @InjectedFieldSignature("lv.inbox.mailapp.activity.SubscriptionDialog.syncRequester")
   public static void injectSyncRequester(SubscriptionDialog instance, MailSyncRequester syncRequester) {
      instance.syncRequester = syncRequester;
   }

   @InjectedFieldSignature("lv.inbox.mailapp.activity.SubscriptionDialog.serviceBuilderFactory")
   public static void injectServiceBuilderFactory(SubscriptionDialog instance, ServiceBuilder.Factory serviceBuilderFactory) {
      instance.serviceBuilderFactory = serviceBuilderFactory;
   }

   @InjectedFieldSignature("lv.inbox.mailapp.activity.SubscriptionDialog.appConf")
   public static void injectAppConf(SubscriptionDialog instance, AppConf appConf) {
      instance.appConf = appConf;
   }
}
