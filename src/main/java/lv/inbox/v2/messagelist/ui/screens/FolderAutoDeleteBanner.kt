/*
 * Shows a banner above a message list only for the "INBOX/trash" and "INBOX/spam" folders, with an
 * icon, a description and one action button. The action depends on the plus flag. Non-plus users
 * get a button that calls the disable callback directly. Plus users get a button that opens a
 * confirmation dialog, and only confirming there calls the clear callback. Whether the dialog is
 * open lives in remembered state inside the banner, and colours are read from the app's
 * custom-resources composition local in each composable.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Composable
fun FolderAutoDeleteBanner(
    folderFullName: String,
    isMailPlusUser: Boolean,
    onDisableAutoDeletion: () -> Unit,
    onClearFolder: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The folder is matched by exact full name, so any other path, including a differently cased
    // one, renders nothing.
    val isTrash = folderFullName == "INBOX/trash"
    val isSpam = folderFullName == "INBOX/spam"
    // The early return emits no UI at all, so the caller's modifier and test tag are not applied
    // for other folders, and the dialog state below is never created.
    if (!isTrash && !isSpam) return

    val customResources = LocalAppCustomResources.current
    val labelPrimary = Color(customResources.lightModeLabelPrimary)
    val mainDefault = Color(customResources.lightModeMainDefault)
    // Set to true by the plus-user button and back to false on dismiss or confirm; remember keeps
    // it across recompositions while the banner stays in composition.
    var showClearAllDialog by remember { mutableStateOf(false) }

    // After the early return exactly one of isTrash and isSpam is true, since they compare against
    // different literals, so the else branch always means spam here.
    val icon = if (isTrash) customResources.folderTrash else customResources.spamIconFolder
    // Four texts come from two flags: plus with trash, plus with spam, trash alone, and otherwise
    // spam. For example, a non-plus user in "INBOX/spam" fails the first three tests and gets the
    // last branch.
    val description =
        if (isMailPlusUser && isTrash) {
            stringResource(R.string.trash_folder_contains_deleted)
        } else if (isMailPlusUser && isSpam) {
            stringResource(R.string.spam_may_include_suspicious)
        } else if (isTrash) {
            stringResource(R.string.trash_delete_message_automatically)
        } else {
            stringResource(R.string.spam_delete_notifications)
        }

    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .testTag("folder_auto_delete_banner"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // A null content description marks the icon as decorative for accessibility, and
            // Color.Unspecified leaves the drawable's own colours untinted.
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.Unspecified
            )
            Spacer(modifier = Modifier.size(12.dp))
            Text(
                text = description,
                color = labelPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight(400),
                lineHeight = 21.sp
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Exactly one action button is shown: plus users get the clear action, everyone else gets
        // the disable action.
        if (isMailPlusUser) {
            BannerActionButton(
                text = stringResource(R.string.clear_folder),
                textColor = labelPrimary,
                backgroundColor = labelPrimary.copy(alpha = 0.06f),
                testTag = "folder_auto_delete_clear"
            ) {
                // onClearFolder is not called here; the tap only opens the dialog, so clearing
                // always needs a second, confirming tap.
                showClearAllDialog = true
            }
        } else {
            BannerActionButton(
                text = stringResource(R.string.disable_auto_deletion),
                textColor = mainDefault,
                backgroundColor = mainDefault.copy(alpha = 0.1f),
                testTag = "folder_auto_delete_disable",
                onClick = onDisableAutoDeletion
            )
        }
    }

    if (showClearAllDialog) {
        // Emitted after the Column because AlertDialog draws in its own window, so its place in
        // the tree does not affect the banner layout. Both callbacks close the dialog; confirm
        // closes it first and then calls onClearFolder once per tap.
        ClearFolderDialog(
            isSpam = isSpam,
            onDismiss = { showClearAllDialog = false },
            onConfirm = {
                showClearAllDialog = false
                onClearFolder()
            }
        )
    }
}

/**
 * Asks the user to confirm clearing the folder; isSpam only selects the title text, and the body
 * text is the same for both folders.
 */
@Composable
private fun ClearFolderDialog(
    isSpam: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    val customResources = LocalAppCustomResources.current
    val mainDefault = Color(customResources.lightModeMainDefault)
    // Under the theme resource named "dark", the discard outline and text use the primary label
    // colour. Otherwise they use the main colour, the same one that fills the confirm button.
    val discardColor = if (customResources.themeResourceName == "dark") {
        Color(customResources.lightModeLabelPrimary)
    } else {
        mainDefault
    }
    // onDismissRequest goes to onDismiss, so tapping outside or pressing back closes the dialog
    // without clearing. usePlatformDefaultWidth is false so the fillMaxWidth and 16 dp padding set
    // the dialog width instead of the platform default.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(
                    if (isSpam) R.string.clear_spam_folder_question else R.string.clear_trash_folder_question
                ),
                color = Color(customResources.lightModeLabelPrimary),
                fontSize = 24.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 28.sp
            )
        },
        text = {
            Text(
                text = stringResource(R.string.emails_will_be_permanently_deleted),
                color = Color(customResources.darkModeSystemGrey3),
                fontSize = 16.sp,
                lineHeight = 21.sp
            )
        },
        confirmButton = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Discard follows the same path as an outside tap: it only calls onDismiss.
                OutlinedButton(
                    modifier = Modifier.testTag("clear_folder_discard"),
                    onClick = onDismiss,
                    shape = RoundedCornerShape(100.dp),
                    colors =
                        ButtonDefaults.outlinedButtonColors(
                            contentColor = discardColor
                        ),
                    border = BorderStroke(1.dp, discardColor)
                ) {
                    Text(
                        text = stringResource(R.string.discard),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(500),
                        lineHeight = 16.sp
                    )
                }
                // This is the only control wired to onConfirm, and therefore the only way the
                // dialog leads to onClearFolder.
                Button(
                    modifier = Modifier.testTag("clear_folder_confirm"),
                    onClick = onConfirm,
                    shape = RoundedCornerShape(100.dp),
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = mainDefault,
                            contentColor = Color.White
                        )
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_trash_2),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.White
                        )
                        Spacer(modifier = Modifier.size(8.dp))
                        Text(
                            text = stringResource(R.string.confirm),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(500),
                            lineHeight = 16.sp
                        )
                    }
                }
            }
        },
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        containerColor = Color(customResources.dialogBackGround)
    )
}

/**
 * Draws a full-width, 40 dp high rounded action row whose whole area is the tap target.
 */
@Composable
private fun BannerActionButton(
    text: String,
    textColor: Color,
    backgroundColor: Color,
    testTag: String,
    onClick: () -> Unit
) {
    // Modifier order matters here: clip comes before background so the fill gets the 12 dp rounded
    // corners, and clickable comes after clip so the touch ripple is clipped to the same shape.
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
        modifier =
            Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(backgroundColor)
                .clickable(onClick = onClick)
                .testTag(testTag)
    ) {
        // The label is centred both by the Row's arrangement and by TextAlign.Center, so wrapped
        // lines also stay centred.
        Text(
            text = text,
            color = textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight(500),
            textAlign = TextAlign.Center
        )
    }
}
