/*
 * Persists each widget's chosen account and mailbox in a private SharedPreferences file, using
 * keys prefixed with the widget id, such as "7.account" and "7.mailbox".
 */
package lv.inbox.v2.widget

import android.content.Context
import android.content.SharedPreferences

class WidgetConfigDataStore(private val context: Context) {

  private val prefs: SharedPreferences =
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

  /**
   * Returns null for a widget id that has no saved or has deleted config.
   */
  fun getAccount(widgetId: Int): String? = prefs.getString("$widgetId.account", null)

  fun getMailbox(widgetId: Int): String? = prefs.getString("$widgetId.mailbox", null)

  fun saveConfig(widgetId: Int, account: String, mailbox: String) {
    // Both keys go in one edit, and commit() writes synchronously on the calling thread.
    prefs.edit()
      .putString("$widgetId.account", account)
      .putString("$widgetId.mailbox", mailbox)
      .commit()
  }

  fun deleteConfig(widgetId: Int) {
    prefs.edit()
      .remove("$widgetId.account")
      .remove("$widgetId.mailbox")
      .commit()
  }

  companion object {
    const val PREFS_NAME = "WidgetConfigurationActivity"
  }
}
