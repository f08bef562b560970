/*
 * Reacts to the widget's refresh click by updating the stored envelope list for one account and
 * folder, then redrawing the widgets. A missing or blank account or folder ends the action before
 * any work.
 */
package lv.inbox.v2.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.updateAll
import dagger.hilt.android.EntryPointAccessors

/**
 * Refreshes a message list widget.
 *
 * Updates the envelope list database for the widget's account and folder, then redraws
 * all inbox widgets.
 */
class RefreshWidgetAction : ActionCallback {

  override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
    val account = parameters[ACCOUNT_KEY]?.takeIf { it.isNotBlank() } ?: return
    val mailbox = parameters[FOLDER_KEY]?.takeIf { it.isNotBlank() } ?: return

    val entryPoint = EntryPointAccessors.fromApplication(
      context.applicationContext,
      WidgetEntryPoint::class.java
    )
    // An empty collect drains the flow, so the redraw on the next line runs only after the update
    // flow completes.
    entryPoint.envelopeInteractor().updateEnvelopeListDatabase(account, mailbox).collect {}
    // updateAll redraws every placed InboxGlanceWidget, not only the one identified by glanceId.
    InboxGlanceWidget().updateAll(context)
  }

  companion object {
    val ACCOUNT_KEY = ActionParameters.Key<String>("account")
    val FOLDER_KEY = ActionParameters.Key<String>("folder")
  }
}
