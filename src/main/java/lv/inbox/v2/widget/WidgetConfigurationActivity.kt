package lv.inbox.v2.widget

import android.accounts.AccountManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.glance.appwidget.updateAll
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.folderlist.model.Folder
import lv.inbox.v2.isSystemDarkTheme
import lv.inbox.v2.messagelist.EnvelopeInteractor

@AndroidEntryPoint
class WidgetConfigurationActivity : Hilt_WidgetConfigurationActivity() {

    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    @Inject lateinit var folderDao: FolderDao
    @Inject lateinit var envelopeInteractor: EnvelopeInteractor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Marks the result cancelled up front, so backing out or any early finish() before
        // confirmation tells the host not to place the widget.
        setResult(RESULT_CANCELED)

        appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        )

        // Without a widget id there is nothing to configure or report back to.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val accountManager = AccountManager.get(this)
        val accountList = accountManager
            .getAccountsByType("lv.inbox.account")
            .map { it.name }

        // With no accounts of this type there is nothing to choose, so the activity closes with
        // the cancelled result.
        if (accountList.isEmpty()) {
            finish()
            return
        }

        setContent {
            val themeMode = if (isSystemDarkTheme()) "dark" else "light"
            JetPackComposeTheme(themeMode = themeMode) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    WidgetConfigScreen(
                        accountList = accountList,
                        onLoadFolders = { account ->
                            withContext(Dispatchers.IO) {
                                // An account with no stored folders still gets
                                // Folder.defaultFolderList to pick from.
                                folderDao.getFolderList(account).map { it.fullname }
                                    .ifEmpty { Folder.defaultFolderList }
                            }
                        },
                        onConfirm = { account, folder ->
                            WidgetConfigDataStore(this@WidgetConfigurationActivity)
                                .saveConfig(appWidgetId, account, folder)

                            // Start the sync immediately; update the widget once data arrives.
                            CoroutineScope(Dispatchers.IO).launch {
                                // This scope is not tied to the activity, so the work continues
                                // after finish() below. A null id skips saving the per-widget
                                // state, but the config saved above and both updates still go
                                // ahead.
                                val glanceId = waitForGlanceId(
                                    this@WidgetConfigurationActivity, appWidgetId
                                )
                                if (glanceId != null) {
                                    saveInboxWidgetState(
                                        this@WidgetConfigurationActivity,
                                        glanceId,
                                        account,
                                        folder,
                                    )
                                }
                                // Show saved config immediately
                                InboxGlanceWidget().updateAll(this@WidgetConfigurationActivity)
                                // Fetch and save envelope list
                                envelopeInteractor.updateEnvelopeListDatabase(account, folder)
                                    .collect {}
                                // Re-render widget with fresh data
                                InboxGlanceWidget().updateAll(this@WidgetConfigurationActivity)
                            }

                            setResult(RESULT_OK, Intent().apply {
                                // The host matches the OK result to the widget by this same id.
                                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                            })
                            finish()
                        },
                        onCancel = { finish() },
                    )
                }
            }
        }
    }
}
