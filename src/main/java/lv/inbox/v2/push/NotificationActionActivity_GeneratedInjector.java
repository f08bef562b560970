/*
 * Declares the entry point, installed in the activity component, through which a
 * NotificationActionActivity receives its injected fields. The component supplies the body of its
 * single method.
 */
package lv.inbox.v2.push;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = NotificationActionActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface NotificationActionActivity_GeneratedInjector {
  void injectNotificationActionActivity(NotificationActionActivity notificationActionActivity);
}
