/*
 * Shows one recipient row for the given EmailType and turns its chip and suggestion callbacks into
 * EmailContactEvents sent to the view model. The row can ask for contacts by setting a local flag.
 * An effect keyed on that flag and the contact permission state then either requests the contacts
 * permissions or starts loading contacts, and clears the flag afterward.
 */
package lv.inbox.v2.compose.ui.emailwidget

import android.Manifest
import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.data.EmailContactEvents
import lv.inbox.v2.compose.data.EmailType

@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun AutoEmailField(
    emailType: EmailType,
    viewModel: ComposeViewModel,
    showBottomContactDialog: (Boolean) -> Unit,
    showExtendedRecipient: (Boolean) -> Unit,
    onBackClick: () -> Unit,
    permissionViewModel: PermissionViewModel,
    isContactSyncOn: Boolean,
    onRequestContactSync: () -> Unit
) {
    // Keyed on emailType so the lowercase name is recomputed only when the type changes; a
    // constant named CC would give the test tag compose_auto_email_field_cc.
    val tag = remember(emailType) {
        emailType.name.lowercase()
    }

    // Set to true only by the row's updateContactList callback and reset by the effect below, so
    // it works as a one-shot request signal.
    var updateContactList by remember { mutableStateOf(false) }

    val modifier = Modifier.testTag("compose_auto_email_field_$tag")
    // Reading the collected value here makes the row recompose whenever the suggestion list emits.
    val suggestionList = viewModel.contactSuggestionList.collectAsState().value
    Box(modifier = modifier) {
        CreateRecipientRow(
            type = emailType,
            viewModel = viewModel,
            onClickRemoveChip = { contact, type ->
                viewModel.onTriggerEvents(EmailContactEvents.removeEmailChip(contact, type))
            },
            onSuggestionListClick = { query ->
                viewModel.onTriggerEvents(EmailContactEvents.searchSuggestion(query))
            },
            onClickAddEmail = { emailModel, type ->
                viewModel.onTriggerEvents(EmailContactEvents.addEmailChip(emailModel, type))
            },
            suggestionsList = suggestionList,
            showExtendedRecipient = { showExtendedRecipient(it) },
            updateContactList = { updateContactList = true },
            onRemoveChip = { viewModel.onTriggerEvents(EmailContactEvents.removeEmailChip(null, it)) },
            showBottomContactDialog = { showBottomContactDialog(it) },
            onBackClick = { onBackClick() },
            permissionViewModel = permissionViewModel,
            isContactSyncOn = isContactSyncOn,
            onRequestContactSync = onRequestContactSync
        )
    }

    // Kept as a State so its value can serve as an effect key, restarting the effect when the
    // grant changes.
    val contactsGranted = permissionViewModel.contactPermissionGranted.collectAsState()

    // Load contacts once requested, asking for the contacts permission first if it is missing.
    LaunchedEffect(updateContactList, contactsGranted.value) {
        // Restarts caused by a permission change or by the flag being reset do nothing unless a
        // request is pending.
        if (!updateContactList) return@LaunchedEffect

        try {
            if (!contactsGranted.value) {
                permissionViewModel.requestPermission(
                    listOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                    )
                )
            } else {
                // Runs the contact load on the IO dispatcher rather than on the main thread.
                this.launch(Dispatchers.IO) {
                    viewModel.interceptContacts(50)
                }
            }
        } finally {
            // Runs in finally so the request is cleared whether permission was asked for or
            // loading was started.
            updateContactList = false
        }
    }
}
