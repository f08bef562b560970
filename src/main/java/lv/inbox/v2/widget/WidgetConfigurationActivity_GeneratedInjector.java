/*
 * Hilt entry point in the activity component, through which a WidgetConfigurationActivity asks to
 * have its fields injected.
 */
package lv.inbox.v2.widget;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = WidgetConfigurationActivity.class
)
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface WidgetConfigurationActivity_GeneratedInjector {
  void injectWidgetConfigurationActivity(WidgetConfigurationActivity widgetConfigurationActivity);
}
