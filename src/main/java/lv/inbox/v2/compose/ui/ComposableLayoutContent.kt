/*
 * Lays out the compose screen from top to bottom: the top menu, alias, To, optional Cc and Bcc
 * rows, subject, attachments, and the scrollable web view that holds the body. Two caller-owned
 * states tie the children together. Every back action sets onBackPressDialogShow to true. The To,
 * Cc and Bcc callbacks write showExtendedContact, and that flag decides whether the Cc and Bcc
 * rows are composed.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.ui.editor.ScrollableWebView

@Composable
fun ComposableLayoutContent(
    composeViewModel: ComposeViewModel,
    permissionViewModel: PermissionViewModel,
    onRequestContactSyncSheet: () -> Unit,
    onBackPressDialogShow: MutableState<Boolean>,
    showExtendedContact: MutableState<Boolean>,
    isContactSyncOn: State<Boolean?>
) {
    TopMenu(
        onBackClick = remember { { onBackPressDialogShow.value = true } }
    )
    AliasField(
        viewModel = composeViewModel,
    )
    ToField(
        composeViewModel = composeViewModel,
        onToFieldFocused = remember {
            { shown: Boolean -> showExtendedContact.value = shown }
        },
        onBackPress = remember { { onBackPressDialogShow.value = true } },
        permissionViewModel = permissionViewModel,
        isContactSyncOn = isContactSyncOn.value ?: false,
        onRequestContactSyncSheet = onRequestContactSyncSheet
    )
    // Cc and Bcc show once the To row's button opens them, or when they already hold addresses.
    val emails = composeViewModel.emailsState.value
    // For example, with showExtendedContact false and one Cc chip, both Cc and Bcc still render,
    // because either list being non-empty is enough.
    if (showExtendedContact.value || emails.ccEmailChips.isNotEmpty() || emails.bccEmailChips.isNotEmpty()) {
    CcField(
        composeViewModel = composeViewModel,
        onCcFieldDisplayed = remember { { shown: Boolean -> showExtendedContact.value = shown } },
        onBackPress = remember { { onBackPressDialogShow.value = true } },
        permissionViewModel = permissionViewModel,
        isContactSyncOn = isContactSyncOn.value ?: false,
        onRequestContactSyncSheet = onRequestContactSyncSheet
    )
    BccField(
        composeViewModel = composeViewModel,
        onBccFieldDisplayed = remember { { shown: Boolean -> showExtendedContact.value = shown } },
        onBackPress = remember { { onBackPressDialogShow.value = true } },
        permissionViewModel = permissionViewModel,
        isContactSyncOn = isContactSyncOn.value ?: false,
        onRequestContactSyncSheet = onRequestContactSyncSheet
    )
    }
    SubjectField(
        composeViewModel = composeViewModel
    )
    AttachmentField(
        composeViewModel = composeViewModel,
    )
    ScrollableWebView(
        viewModel = composeViewModel,
    )
}
