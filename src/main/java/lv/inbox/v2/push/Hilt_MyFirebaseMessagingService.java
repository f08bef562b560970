/*
 * Base class for the Firebase messaging service that fills the service's injected fields from a
 * Hilt service component before the superclass's onCreate runs. onCreate calls inject, which gets
 * the component through componentManager, casts it to the service's injector interface and injects
 * this instance. The component manager is built lazily, at most once.
 */
package lv.inbox.v2.push;

import androidx.annotation.CallSuper;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MyFirebaseMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
    /**
     * Volatile so that the unlocked null check in componentManager sees a fully built manager once
     * another thread has stored it.
     */
    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock;
    private boolean injected;

    public Hilt_MyFirebaseMessagingService() {
        this.componentManagerLock = new Object();
        this.injected = false;
    }

    @CallSuper
    public void onCreate() {
        // Injection comes first so the injected fields are already set when the superclass's
        // onCreate runs.
        inject();
        super.onCreate();
    }

    public final ServiceComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                // This second check, under the lock, keeps two threads that both saw null from
                // each creating a manager.
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    public void inject() {
        if (!this.injected) {
            // The flag is set before injecting, so a later call to inject, or a second onCreate,
            // skips injection.
            this.injected = true;
            ((MyFirebaseMessagingService_GeneratedInjector) generatedComponent()).injectMyFirebaseMessagingService((MyFirebaseMessagingService) UnsafeCasts.unsafeCast(this));
        }
    }

    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
