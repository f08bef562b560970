/*
 * Sets the HMS service's notificationHelper field. injectMembers takes a NotificationHelper from
 * the stored provider on each call and hands it to the static setter. The setter assigns the field
 * directly, so the field needs package visibility.
 */
package lv.inbox.v2.push;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class MyHmsMessageService_MembersInjector implements MembersInjector<MyHmsMessageService> {
    /**
     * Kept unresolved until an injection happens.
     */
    private final Provider<NotificationHelper> notificationHelperProvider;

    public MyHmsMessageService_MembersInjector(Provider<NotificationHelper> notificationHelperProvider) {
        this.notificationHelperProvider = notificationHelperProvider;
    }

    public static MembersInjector<MyHmsMessageService> create(Provider<NotificationHelper> notificationHelperProvider) {
        return new MyHmsMessageService_MembersInjector(notificationHelperProvider);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(MyHmsMessageService instance) {
        // One provider lookup per injection. Repeated calls get a new or shared helper depending
        // on the provider's binding.
        injectNotificationHelper(instance, this.notificationHelperProvider.get());
    }

    @InjectedFieldSignature("lv.inbox.v2.push.MyHmsMessageService.notificationHelper")
    public static void injectNotificationHelper(MyHmsMessageService instance, NotificationHelper notificationHelper) {
        instance.notificationHelper = notificationHelper;
    }
}
