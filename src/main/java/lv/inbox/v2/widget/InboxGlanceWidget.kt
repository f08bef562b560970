package lv.inbox.v2.widget

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.provideContent
import dagger.hilt.android.EntryPointAccessors

class InboxGlanceWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Config is stored under the int app widget id, so the GlanceId is mapped to it first.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        val store = WidgetConfigDataStore(context)
        // These values are read once and captured by provideContent, so config changes show only
        // after provideGlance runs again.
        val account = store.getAccount(appWidgetId)
        val mailbox = store.getMailbox(appWidgetId)

        // Hilt does not build the widget, so the DAO comes from the application component through
        // an entry point.
        val entryPoint = EntryPointAccessors.fromApplication(
            context.applicationContext,
            WidgetEntryPoint::class.java,
        )
        val dao = entryPoint.envelopeDao()

        provideContent {
            WidgetContent(
                context,
                account,
                mailbox,
                dao,
            )
        }
    }

    companion object {
        val AccountKey: Preferences.Key<String> = stringPreferencesKey("widget_account")
        val MailboxKey: Preferences.Key<String> = stringPreferencesKey("widget_mailbox")
        const val WIDGET_MESSAGE_LIMIT = 100
    }
}
