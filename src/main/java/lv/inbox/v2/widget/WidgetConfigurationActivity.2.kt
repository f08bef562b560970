package lv.inbox.v2.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.DropdownMenuItem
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
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R

class WidgetConfigurationActivity : ComponentActivity() {
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the cancelled result first means that backing out or pressing Close makes the
        // host drop the half-added widget. Only a successful save replaces this with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)

        // A missing intent or missing extras falls back to INVALID_APPWIDGET_ID, so every case
        // without a usable id takes the early exit below.
        val appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        setContent {
            MailTheme {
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
                    Box(Modifier.padding(padding)) {
                        WidgetConfigContent(appWidgetId)
                    }
                }
            }
        }
    }

    @Composable
    private fun WidgetConfigContent(appWidgetId: Int) {
        val activeAccounts by MailCoreBridge.activeAccounts.collectAsState()
        val scope = androidx.compose.runtime.rememberCoroutineScope()

        val accounts = remember(activeAccounts) {
            activeAccounts.map { it.email }
        }

        // Hidden folders are left out. The list is ordered by display name, but the values kept
        // and saved are paths.
        val loadFolders = remember {
            { email: String ->
                MailCoreBridge.listFolders(email, 0)
                    .filter { it.visibility != lv.inbox.core.FolderVisibility.HIDDEN }
                    .sortedBy { it.displayName() }
                    .map { it.path }
            }
        }

        val saveConfig = remember {
            { email: String, folderPath: String ->
                scope.launch {
                    // Right after the widget is placed, Glance may not map this appWidgetId to a
                    // GlanceId yet, so the lookup is polled rather than done once.
                    val glanceId = waitForGlanceId(this@WidgetConfigurationActivity, appWidgetId)
                    if (glanceId != null) {
                        val key = getFolderIdKey()
                        // The key includes the appWidgetId, so several widgets of this type keep
                        // separate accounts.
                        val emailKey = stringPreferencesKey("widget_account_$appWidgetId")

                        val appContext = applicationContext
                        // A fresh widget instance is enough because the state it writes is
                        // addressed by glanceId, not by the instance.
                        val glanceAppWidget = InboxGlanceWidget()
                        glanceAppWidget.updateAppWidgetState(
                            appContext, androidx.glance.state.PreferencesGlanceStateDefinition, glanceId
                        ) { prefs ->
                            prefs.toMutablePreferences().apply {
                                this[key] = folderPath
                                this[emailKey] = email
                            }
                        }

                        // The host expects the RESULT_OK intent to carry the same widget id it
                        // sent in.
                        val intent = android.content.Intent().apply {
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        // On failure the activity stays open and the result stays cancelled, so
                        // the user can retry Save or leave.
                        android.widget.Toast.makeText(
                            this@WidgetConfigurationActivity,
                            "Unable to initialize widget. Please try adding it again.",
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // The explicit Unit makes the lambda return Unit instead of the launched Job,
                // which matches onSave's (String, String) -> Unit type.
                Unit
            }
        }

        WidgetConfigScreen(
            accounts = accounts,
            loadFolders = loadFolders,
            onSave = saveConfig,
            onCancel = { finish() }
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WidgetConfigScreen(
    accounts: List<String>,
    loadFolders: suspend (String) -> List<String>,
    onSave: (String, String) -> Unit,
    onCancel: () -> Unit
) {
    // An empty string means no account is selected. In that case the folder load below is skipped
    // and Save stays disabled.
    var selectedAccount by remember { mutableStateOf(accounts.firstOrNull() ?: "") }
    var selectedFolder by remember { mutableStateOf("") }
    var folders by remember { mutableStateOf<List<String>>(emptyList()) }
    var isLoadingFolders by remember { mutableStateOf(false) }

    var accountMenuExpanded by remember { mutableStateOf(false) }
    var folderMenuExpanded by remember { mutableStateOf(false) }

    // This runs again whenever the account changes, and Compose cancels a load still running for
    // the previous account. The folder choice then resets to the first folder of the new list, or
    // to empty if that account has none.
    LaunchedEffect(selectedAccount) {
        if (selectedAccount.isNotEmpty()) {
            isLoadingFolders = true
            folders = loadFolders(selectedAccount)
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
                accounts.forEach { email ->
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
            Button(
                onClick = {
                    if (selectedAccount.isNotEmpty() && selectedFolder.isNotEmpty()) {
                        onSave(selectedAccount, selectedFolder)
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
 * With the defaults this makes 12 lookups with 11 pauses of 250 ms, so it gives up after about
 * 2750 ms of waiting and returns null.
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
        if (glanceId != null) return glanceId
        // The pause is skipped after the last attempt, so a failed lookup returns null without
        // waiting again.
        if (attempt < attempts - 1) {
            delay(delayMs)
        }
    }
    return null
}
