/*
 * Sets the Firebase service's notificationHelper field from a provider. injectMembers takes one
 * instance from the provider on each call and passes it to the static injectNotificationHelper.
 * That method writes the field directly, so the field must be visible from this package.
 */
package lv.inbox.v2.push;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class MyFirebaseMessagingService_MembersInjector implements MembersInjector<MyFirebaseMessagingService> {
    /**
     * The provider is stored here and not resolved until injectMembers runs.
     */
    private final Provider<NotificationHelper> notificationHelperProvider;

    public MyFirebaseMessagingService_MembersInjector(Provider<NotificationHelper> notificationHelperProvider) {
        this.notificationHelperProvider = notificationHelperProvider;
    }

    public static MembersInjector<MyFirebaseMessagingService> create(Provider<NotificationHelper> notificationHelperProvider) {
        return new MyFirebaseMessagingService_MembersInjector(notificationHelperProvider);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(MyFirebaseMessagingService instance) {
        // Calls get() again on every injection. Whether the same NotificationHelper comes back
        // depends on how the provider is bound.
        injectNotificationHelper(instance, this.notificationHelperProvider.get());
    }

    @InjectedFieldSignature("lv.inbox.v2.push.MyFirebaseMessagingService.notificationHelper")
    public static void injectNotificationHelper(MyFirebaseMessagingService instance, NotificationHelper notificationHelper) {
        instance.notificationHelper = notificationHelper;
    }
}
