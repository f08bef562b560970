/*
 * Binds InboxGlanceWidget to the platform widget receiver. When widgets are removed, it deletes
 * each removed id's saved account and mailbox from WidgetConfigDataStore after the base cleanup
 * has run.
 */
package lv.inbox.v2.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class InboxGlanceWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = InboxGlanceWidget()

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        val configDataStore = WidgetConfigDataStore(context)
        appWidgetIds.forEach { configDataStore.deleteConfig(it) }
    }
}
