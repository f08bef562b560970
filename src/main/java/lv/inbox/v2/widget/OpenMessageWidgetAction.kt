/*
 * Handles a tap on a message row in the widget by launching MainActivity with that message's
 * envelope serialized as JSON. The JSON is taken from the action parameters when present.
 * Otherwise loadEnvelopeJson rebuilds it from a database lookup keyed by account, folder and
 * msguid. If neither source yields an envelope, no activity is started.
 */
package lv.inbox.v2.widget

import android.content.Context
import android.content.Intent
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import com.google.gson.Gson
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import lv.inbox.mailapp.util.Prefs
import lv.inbox.v2.MainActivity
import lv.inbox.v2.compose.data.ComposeAction

/**
 * Opens MainActivity for a message clicked in the widget.
 *
 * The envelope is passed as JSON; when the action only carries account, folder and msguid,
 * the envelope is looked up in the local database on Dispatchers.IO first.
 */
class OpenMessageWidgetAction : ActionCallback {

  override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
    // The prebuilt envelope_json parameter takes precedence, so the database is queried only when
    // it is absent; a null from both paths ends the action silently.
    val envelopeJson = parameters[ENVELOPE_JSON_KEY]
      ?: loadEnvelopeJson(context, parameters)
      ?: return

    val notificationIntent = Intent(context, MainActivity::class.java).apply {
      putExtra("envelope", envelopeJson)
      putExtra("action", ComposeAction.NEW_MESSAGE.action)
      // A blank or missing account adds neither extra; otherwise the same account string is stored
      // under both widget_account and the Prefs.ACTIVE_USER key.
      parameters[ACCOUNT_KEY]?.takeIf { it.isNotBlank() }?.let { account ->
        putExtra("widget_account", account)
        putExtra(Prefs.ACTIVE_USER, account)
      }
      // NEW_TASK is needed because the context here is not an activity; CLEAR_TOP brings an
      // existing MainActivity forward by removing activities above it.
      setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
    context.startActivity(notificationIntent)
  }

  /**
   * Returns null when any of the three keys is missing or when the stored lookup yields no
   * envelope.
   */
  private suspend fun loadEnvelopeJson(context: Context, parameters: ActionParameters): String? {
    val account = parameters[ACCOUNT_KEY] ?: return null
    val folder = parameters[FOLDER_KEY] ?: return null
    val msguid = parameters[MSGUID_KEY] ?: return null

    val envelopeDao = EntryPointAccessors.fromApplication(
      context.applicationContext,
      WidgetEntryPoint::class.java
    ).envelopeDao()
    val envelope = withContext(Dispatchers.IO) {
      // first() takes a single emission and stops collecting, so the lookup finishes instead of
      // observing later database changes.
      envelopeDao.getEnvelopeByMsguid(msguid, folder, account).first()
    } ?: return null
    return Gson().toJson(envelope)
  }

  companion object {
    val ENVELOPE_JSON_KEY = ActionParameters.Key<String>("envelope_json")
    val ACCOUNT_KEY = ActionParameters.Key<String>("account")
    val FOLDER_KEY = ActionParameters.Key<String>("folder")
    val MSGUID_KEY = ActionParameters.Key<Long>("msguid")
  }
}
