/*
 * Base class for the HMS push service, built like its Firebase counterpart. onCreate injects first
 * and then calls the superclass. inject casts the lazily created service component to the HMS
 * service's injector and fills this instance once.
 */
package lv.inbox.v2.push;

import androidx.annotation.CallSuper;

import com.huawei.hms.push.HmsMessageService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MyHmsMessageService extends HmsMessageService implements GeneratedComponentManagerHolder {
    /**
     * Written once under the lock and read without it; volatile makes the stored manager visible
     * to other threads.
     */
    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock;
    private boolean injected;

    public Hilt_MyHmsMessageService() {
        this.componentManagerLock = new Object();
        this.injected = false;
    }

    @CallSuper
    public void onCreate() {
        inject();
        super.onCreate();
    }

    public final ServiceComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                // The repeated null check under the lock means only the first caller creates the
                // manager.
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
            // Flipping the flag first stops a second injection on any later call.
            this.injected = true;
            ((MyHmsMessageService_GeneratedInjector) generatedComponent()).injectMyHmsMessageService((MyHmsMessageService) UnsafeCasts.unsafeCast(this));
        }
    }

    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
