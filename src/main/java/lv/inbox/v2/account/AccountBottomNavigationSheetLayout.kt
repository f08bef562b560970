/*
 * Builds the profile bottom sheet from full-width clickable text rows, each with a test tag for UI
 * tests. Account names come from envelopeListState, and storage figures come from PrefsViewModel's
 * quota flow. Every action is passed back to the caller through a callback. The gallery pick is
 * the exception: the sheet launches that picker itself and reports only a returned Uri.
 */
package lv.inbox.v2.account

import android.accounts.Account
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.login.model.STORAGE_PERCENT
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState
import lv.inbox.v2.prefs.PrefsViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

/**
 * One action row: the whole width is clickable, and the test tag sits on the same Text, so tests
 * find rows by tag instead of by localized text. Bold is used only for the storage warning row.
 */
@Composable
private fun SheetRow(text: String, tag: String, bold: Boolean = false, onClick: () -> Unit) {
    Text(
        text = text,
        fontSize = 16.sp,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier
            .fillMaxWidth()
            .testTag(tag)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp)
    )
}

/**
 * The profile sheet: the active account with its avatar choices (camera or gallery) and mailbox
 * storage, the other accounts to switch to, adding an account, refreshing, and logging out. Storage
 * above 95% offers Mail Plus.
 */
@Composable
fun AccountBottomNavigationSheetLayout(
    userDataViewModel: UserDataViewModel,
    prefsViewModel: PrefsViewModel,
    themeMode: String,
    folderViewModel: FolderViewModel,
    envelopeListState: EnvelopeListState,
    onDismiss: () -> Unit,
    onAddAccount: () -> Unit,
    onTakePhoto: () -> Unit,
    onSwitchAccount: (Account) -> Unit,
    onRefresh: () -> Unit,
    onLogOut: () -> Unit,
    onSubscriptionClick: () -> Unit,
    onGalleryImagePicked: (Uri) -> Unit,
) {
    // The sheet recomposes whenever the quota state changes. While the state is null or has no
    // result, the whole storage block is left out.
    val quota by prefsViewModel.quotaState.collectAsState()
    // GetContent yields null when the picker is cancelled, so onGalleryImagePicked runs only for
    // an actual selection.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(onGalleryImagePicked)
    }
    JetPackComposeTheme(themeMode) {
        ModalBottomSheet(onDismissRequest = onDismiss, modifier = Modifier.testTag("profile_sheet")) {
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
                // With no active account the header shows an empty string; it is not hidden.
                Text(
                    text = envelopeListState.activeAccount?.name ?: "",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp).testTag("profile_active_account")
                )
                SheetRow(stringResource(R.string.take_photo), "profile_take_photo", onClick = onTakePhoto)
                SheetRow(stringResource(R.string.take_gallery), "profile_gallery") { galleryLauncher.launch("image/*") }
                quota?.result?.let { result ->
                    Text(
                        text = "${stringResource(R.string.used_storage)}: ${result.totalUsed.formatSize()} " +
                            "${stringResource(R.string.of)} ${result.quota.formatSize()} (${result.percentUsed}%)",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp).testTag("profile_quota")
                    )
                    // The percentage is scaled to the 0..1 progress range, e.g. 42 becomes 0.42.
                    LinearProgressIndicator(
                        progress = { result.percentUsed / 100f },
                        modifier = Modifier.fillMaxWidth().height(4.dp).padding(horizontal = 16.dp)
                    )
                    // The comparison is strict, so usage exactly equal to STORAGE_PERCENT shows no
                    // upgrade row.
                    if (result.percentUsed > STORAGE_PERCENT) {
                        SheetRow(stringResource(R.string.storage_almost_full), "profile_quota_full", bold = true, onClick = onSubscriptionClick)
                    }
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                // Each other account gets its own row, tagged with its name so a test can pick a
                // specific one. Tapping passes the Account back, and the sheet does not dismiss
                // itself here.
                envelopeListState.otherAccountsList.forEach { account ->
                    SheetRow(account.name, "profile_account_${account.name}") { onSwitchAccount(account) }
                }
                SheetRow(stringResource(R.string.add_account), "profile_add_account", onClick = onAddAccount)
                SheetRow(stringResource(R.string.refresh), "profile_refresh", onClick = onRefresh)
                SheetRow(stringResource(R.string.logout), "profile_log_out", onClick = onLogOut)
            }
        }
    }
}
