/*
 * Callback for the widget's compose button. It starts MainActivity with a start_compose flag and,
 * when a non-blank account was passed, sets both the widget account extra and the active-user
 * extra to it.
 */
package lv.inbox.v2.widget

import android.content.Context
import android.content.Intent
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import lv.inbox.mailapp.util.Prefs
import lv.inbox.v2.MainActivity

class OpenComposeWidgetAction : ActionCallback {

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // Opens MainActivity in compose mode, passing along the widget's account if one is set.
        val account = parameters[ACCOUNT_KEY]
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("start_compose", true)
            // A missing or blank account adds neither account extra, so only start_compose is
            // sent.
            account?.takeIf { it.isNotBlank() }?.let {
                putExtra("widget_account", it)
                putExtra(Prefs.ACTIVE_USER, it)
            }
            // NEW_TASK is required because this context is not an activity. CLEAR_TOP reuses an
            // existing MainActivity by clearing any activities above it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        context.startActivity(intent)
    }

    companion object {
        val ACCOUNT_KEY = ActionParameters.Key<String>("account")
    }
}
