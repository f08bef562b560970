/*
 * Base class that gives ContactsSyncAdapterService a Hilt service component and injects it.
 * componentManager creates one ServiceComponentManager per service, and generatedComponent returns
 * that manager's component. inject is called from onCreate before Service.onCreate and performs
 * the injection only on its first call.
 */
package lv.inbox.mailapp.sync;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_ContactsSyncAdapterService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  public Hilt_ContactsSyncAdapterService() {
  }

  @CallSuper
  @Override
  public void onCreate() {
    // This is a known unsafe cast, but is safe in the only correct use case:
    // Hilt_ContactsSyncAdapterService is the base class for ContactsSyncAdapterService
    inject();
    super.onCreate();
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking. Once the volatile field is set, readers skip the lock, and the
    // second check under the lock stops two threads from creating two managers.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((ContactsSyncAdapterService_GeneratedInjector) generatedComponent()).injectContactsSyncAdapterService(UnsafeCasts.<ContactsSyncAdapterService>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
