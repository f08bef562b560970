/*
 * Refreshes every placed instance of the inbox home-screen widget and suspends until the update
 * finishes.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.content.Context
import androidx.glance.appwidget.updateAll
import lv.inbox.v2.widget.InboxGlanceWidget

/**
 * Updates all instances of InboxGlanceWidget.
 */
internal suspend fun updateInboxWidget(context: Context) {
    val widget = InboxGlanceWidget()
    // This must run from a coroutine because updateAll suspends.
    widget.updateAll(context)
}
