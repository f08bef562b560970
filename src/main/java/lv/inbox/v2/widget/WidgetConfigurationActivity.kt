/*
 * Lets the user pick an account and folder for a widget that has just been placed, then saves that
 * choice and starts filling the widget with data. onCreate reads the widget id and the account
 * names, and closes early when there is nothing to configure. Otherwise it shows
 * WidgetConfigScreen, which reloads folders through onLoadFolders whenever the selected account
 * changes. On Save, the activity stores the config and returns RESULT_OK at once. A background
 * coroutine then waits for the widget's Glance id through waitForGlanceId, stores the widget
 * state, renders the widget, syncs envelopes and renders the widget again.
 */
package lv.inbox.v2.widget

import android.accounts.AccountManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.updateAll
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.folderlist.datasource.local.FolderDao
import lv.inbox.v2.folderlist.model.Folder
import lv.inbox.v2.isSystemDarkTheme
import lv.inbox.v2.messagelist.EnvelopeInteractor

/**
 * Configures one app widget per launch. The injected fields are set by Hilt during super.onCreate,
 * so they are ready before any screen callback runs.
 */
@AndroidEntryPoint
class WidgetConfigurationActivity : Hilt_WidgetConfigurationActivity() {

    /**
     * Starts as the invalid id so that a launch without the extra fails the check in onCreate.
     * onConfirm later uses this value for the saved config, the Glance lookup and the result
     * intent.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    /**
     * Supplies the folder names that onLoadFolders offers for the chosen account.
     */
    @Inject lateinit var folderDao: FolderDao
    /**
     * Its flow is collected only to run the envelope sync. The emitted values are discarded.
     */
    @Inject lateinit var envelopeInteractor: EnvelopeInteractor

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cancelled result is set first, so every exit before Save reports that the widget was
        // not configured. That covers an invalid id, having no accounts, Close, Cancel and back.
        setResult(RESULT_CANCELED)

        appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        )

        // Without a valid widget id there is nothing to configure, so the activity closes with the
        // cancelled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        val accountManager = AccountManager.get(this)
        // Only accounts of this type are offered. Their names serve both as the labels in the menu
        // and as the account key for folder lookup and the saved config.
        val accountList = accountManager
            .getAccountsByType("lv.inbox.account")
            .map { it.name }

        // With no accounts there is nothing to choose, so the activity closes with the cancelled
        // result.
        if (accountList.isEmpty()) {
            finish()
            return
        }

        setContent {
            val themeMode = if (isSystemDarkTheme(this)) "dark" else "light"
            JetPackComposeTheme(themeMode = themeMode) {
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = { Text(stringResource(R.string.widget_configuration)) },
                            navigationIcon = {
                                IconButton(onClick = { finish() }) {
                                    Icon(Icons.Default.Close, contentDescription = "Close")
                                }
                            }
                        )
                    }
                ) { padding ->
                Surface(modifier = Modifier.fillMaxSize().padding(padding)) {
                    WidgetConfigScreen(
                        accountList = accountList,
                        onLoadFolders = { account ->
                            withContext(Dispatchers.IO) {
                                // Returns the full names of the account's folders from the DAO,
                                // read on the IO dispatcher. If the DAO returns none, the default
                                // folder list is offered instead, so the folder menu still has
                                // entries.
                                folderDao.getFolderList(account).map { it.fullname }
                                    .ifEmpty { Folder.defaultFolderList }
                            }
                        },
                        onConfirm = { account, folder ->
                            WidgetConfigDataStore(this@WidgetConfigurationActivity)
                                .saveConfig(appWidgetId, account, folder)

                            // Start the sync immediately; update the widget once data arrives.
                            CoroutineScope(Dispatchers.IO).launch {
                                // The Glance id may not be registered yet right after the widget
                                // is placed, so it is polled for. This scope is created here
                                // rather than tied to the activity, so the work continues after
                                // finish below.
                                val glanceId = waitForGlanceId(
                                    this@WidgetConfigurationActivity, appWidgetId
                                )
                                // If no Glance id turned up within the wait, the per-widget state
                                // is not stored. The two updateAll calls still run either way.
                                if (glanceId != null) {
                                    // Stores the chosen account and folder in the Glance state of
                                    // this widget, for the widget's rendering to read.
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
                                // The result carries the same widget id that the host passed in.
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
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WidgetConfigScreen(
    accountList: List<String>,
    onLoadFolders: suspend (String) -> List<String>,
    onConfirm: (String, String) -> Unit,
    onCancel: () -> Unit
) {
    // Defaults to the first account, or to an empty string if the list is empty. onCreate already
    // exits in that case, though.
    var selectedAccount by remember { mutableStateOf(accountList.firstOrNull() ?: "") }
    var selectedFolder by remember { mutableStateOf("") }
    var folders by remember { mutableStateOf<List<String>>(emptyList()) }
    var isLoadingFolders by remember { mutableStateOf(false) }

    var accountMenuExpanded by remember { mutableStateOf(false) }
    var folderMenuExpanded by remember { mutableStateOf(false) }

    // Keyed on the account, so this effect restarts on every account change and cancels any load
    // still running. For example, switching from account A to account B reloads the folders and
    // selects B's first folder, dropping the folder chosen under A.
    LaunchedEffect(selectedAccount) {
        if (selectedAccount.isNotEmpty()) {
            isLoadingFolders = true
            folders = onLoadFolders(selectedAccount)
            // Becomes the empty string when the load returns no folders, which keeps Save
            // disabled.
            selectedFolder = folders.firstOrNull() ?: ""
            isLoadingFolders = false
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.widget_configuration),
            style = MaterialTheme.typography.headlineSmall
        )

        Spacer(Modifier.height(24.dp))

        // Account selection
        ExposedDropdownMenuBox(
            expanded = accountMenuExpanded,
            onExpandedChange = { accountMenuExpanded = it }
        ) {
            // This field is read-only and only shows the current choice. The value changes only
            // through the menu items below.
            OutlinedTextField(
                value = selectedAccount,
                onValueChange = {},
                readOnly = true,
                label = { Text("Account") },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = accountMenuExpanded) }
            )
            ExposedDropdownMenu(
                expanded = accountMenuExpanded,
                onDismissRequest = { accountMenuExpanded = false }
            ) {
                // Picking an item changes selectedAccount, which restarts the folder-loading
                // effect above.
                accountList.forEach { email ->
                    DropdownMenuItem(
                        text = { Text(email) },
                        onClick = {
                            selectedAccount = email
                            accountMenuExpanded = false
                        }
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Folder selection, only openable once folders have loaded
        ExposedDropdownMenuBox(
            expanded = folderMenuExpanded && !isLoadingFolders && folders.isNotEmpty(),
            onExpandedChange = { if (!isLoadingFolders && folders.isNotEmpty()) folderMenuExpanded = it }
        ) {
            OutlinedTextField(
                value = selectedFolder,
                onValueChange = {},
                readOnly = true,
                label = { Text("Folder") },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
                trailingIcon = {
                    if (isLoadingFolders) {
                        // A spinner takes the place of the dropdown arrow while folders are
                        // loading.
                        CircularProgressIndicator()
                    } else {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = folderMenuExpanded)
                    }
                }
            )
            ExposedDropdownMenu(
                expanded = folderMenuExpanded,
                onDismissRequest = { folderMenuExpanded = false }
            ) {
                // Choosing a folder only updates the selection. Nothing is saved until Save is
                // pressed.
                folders.forEach { path ->
                    DropdownMenuItem(
                        text = { Text(path) },
                        onClick = {
                            selectedFolder = path
                            folderMenuExpanded = false
                        }
                    )
                }
            }
        }

        Spacer(Modifier.height(32.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = onCancel) {
                Text("Cancel")
            }
            // Enabled only when both an account and a folder are selected and no load is in
            // progress. onClick checks the selections again before calling onConfirm.
            Button(
                onClick = {
                    if (selectedAccount.isNotEmpty() && selectedFolder.isNotEmpty()) {
                        onConfirm(selectedAccount, selectedFolder)
                    }
                },
                enabled = selectedAccount.isNotEmpty() && selectedFolder.isNotEmpty() && !isLoadingFolders
            ) {
                Text("Save")
            }
        }
    }
}

/**
 * Polls GlanceAppWidgetManager for the Glance id whose app widget id matches the given one, up to
 * attempts times. It waits delayMs between tries but not after the last one. With the defaults it
 * makes 12 lookups and 11 waits of 250 ms, so it gives up after about 2.75 seconds of waiting and
 * returns null.
 */
private suspend fun waitForGlanceId(
    context: ComponentActivity,
    appWidgetId: Int,
    attempts: Int = 12,
    delayMs: Long = 250
): GlanceId? {
    val appWidgetManager = GlanceAppWidgetManager(context)
    repeat(attempts) { attempt ->
        val glanceId = appWidgetManager.getGlanceIds(InboxGlanceWidget::class.java)
            .firstOrNull { appWidgetManager.getAppWidgetId(it) == appWidgetId }
        // Because repeat is inline, this return leaves waitForGlanceId itself, which ends the
        // polling as soon as a match is found.
        if (glanceId != null) return glanceId
        if (attempt < attempts - 1) {
            delay(delayMs)
        }
    }
    return null
}
