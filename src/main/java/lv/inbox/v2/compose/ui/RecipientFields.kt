/*
 * Builds the To, Cc and Bcc recipient rows of the compose screen. Each public entry point fixes
 * one EmailType and passes its other arguments unchanged to RecipientField, which forwards them
 * into AutoEmailField. The view model, permission model and contact sync settings are the ones the
 * caller gives, so all three rows share them.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.Composable
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.data.EmailType
import lv.inbox.v2.compose.ui.emailwidget.AutoEmailField

/**
 * The To field; its row button shows or hides the Cc and Bcc fields through onToFieldFocused.
 */
@Composable
fun ToField(
    composeViewModel: ComposeViewModel,
    onToFieldFocused: (Boolean) -> Unit,
    onBackPress: () -> Unit,
    permissionViewModel: PermissionViewModel,
    isContactSyncOn: Boolean,
    onRequestContactSyncSheet: () -> Unit,
) = RecipientField(EmailType.TO, composeViewModel, onToFieldFocused, onBackPress, permissionViewModel, isContactSyncOn, onRequestContactSyncSheet)

/**
 * Its callback reaches AutoEmailField as showExtendedRecipient, the same slot the To field uses
 * for its row button.
 */
@Composable
fun CcField(
    composeViewModel: ComposeViewModel,
    onCcFieldDisplayed: (Boolean) -> Unit,
    onBackPress: () -> Unit,
    permissionViewModel: PermissionViewModel,
    isContactSyncOn: Boolean,
    onRequestContactSyncSheet: () -> Unit,
) = RecipientField(EmailType.CC, composeViewModel, onCcFieldDisplayed, onBackPress, permissionViewModel, isContactSyncOn, onRequestContactSyncSheet)

@Composable
fun BccField(
    composeViewModel: ComposeViewModel,
    onBccFieldDisplayed: (Boolean) -> Unit,
    onBackPress: () -> Unit,
    permissionViewModel: PermissionViewModel,
    isContactSyncOn: Boolean,
    onRequestContactSyncSheet: () -> Unit,
) = RecipientField(EmailType.BCC, composeViewModel, onBccFieldDisplayed, onBackPress, permissionViewModel, isContactSyncOn, onRequestContactSyncSheet)

/**
 * The callback named onExtended becomes showExtendedRecipient, and onRequestContactSyncSheet
 * becomes onRequestContactSync, so changing the mapping here changes it for all three rows.
 */
@Composable
private fun RecipientField(
    type: EmailType,
    composeViewModel: ComposeViewModel,
    onExtended: (Boolean) -> Unit,
    onBackPress: () -> Unit,
    permissionViewModel: PermissionViewModel,
    isContactSyncOn: Boolean,
    onRequestContactSyncSheet: () -> Unit,
) {
    AutoEmailField(
        emailType = type,
        viewModel = composeViewModel,
        showBottomContactDialog = {},
        showExtendedRecipient = onExtended,
        onBackClick = onBackPress,
        permissionViewModel = permissionViewModel,
        isContactSyncOn = isContactSyncOn,
        onRequestContactSync = onRequestContactSyncSheet
    )
}
