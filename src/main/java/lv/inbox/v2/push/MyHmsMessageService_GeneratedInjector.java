/*
 * Entry point in the service component with one method that injects the HMS service's members. The
 * HMS service base class casts its component to this interface in inject().
 */
package lv.inbox.v2.push;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(topLevelClass = MyHmsMessageService.class)
@GeneratedEntryPoint
@InstallIn({ServiceComponent.class})
public interface MyHmsMessageService_GeneratedInjector {
    void injectMyHmsMessageService(MyHmsMessageService myHmsMessageService);
}
