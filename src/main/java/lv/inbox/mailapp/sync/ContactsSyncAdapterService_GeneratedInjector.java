/*
 * Declares the Hilt injection method for ContactsSyncAdapterService in the service component.
 * Hilt_ContactsSyncAdapterService casts its component to this interface and calls that method
 * once.
 */
package lv.inbox.mailapp.sync;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ContactsSyncAdapterService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface ContactsSyncAdapterService_GeneratedInjector {
  void injectContactsSyncAdapterService(ContactsSyncAdapterService contactsSyncAdapterService);
}
