package lv.inbox.v2.labels.ui

import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import lv.inbox.mailapp.R
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.server.LabelsViewModel

/**
 * Shown when a new label would pass the plan's limit. Below the Mail Plus limit the confirm button
 * offers the upgrade; at it, the dialog only informs.
 */
@Composable
fun LabelsDialog(
    dialogIsShown: MutableState<Boolean>,
    labelsListState: State<LabelsListState>,
    labelLimit: Int,
    onMailPlusClick: () -> Unit
) {
    if (!dialogIsShown.value) return
    val canUpgrade = labelLimit < labelLimit(mailPlus = true)
    AlertDialog(
        onDismissRequest = { dialogIsShown.value = false },
        confirmButton = {
            TextButton(
                onClick = {
                    dialogIsShown.value = false
                    if (canUpgrade) onMailPlusClick()
                },
                modifier = Modifier.testTag("labels_limit_confirm")
            ) {
                Text(stringResource(if (canUpgrade) R.string.upgrade else R.string.ok))
            }
        },
        dismissButton = {
            if (canUpgrade) {
                TextButton(onClick = { dialogIsShown.value = false }) {
                    Text(stringResource(R.string.not_now))
                }
            }
        },
        text = {
            Text(
                stringResource(
                    R.string.label_limit_reached,
                    labelsListState.value.labelList.size,
                    labelLimit
                ),
                modifier = Modifier.testTag("labels_limit_text")
            )
        }
    )
}

/**
 * Without Mail Plus and with Play Services the button leads to the upgrade; otherwise it only
 * closes the dialog.
 */
@Composable
fun PopUpConfirmButton(
    labelsViewModel: LabelsViewModel,
    context: Context,
    googleAvailable: Boolean,
    onMailPlusClick: () -> Unit,
    dialogIsShown: MutableState<Boolean>
) {
    val canUpgrade = googleAvailable && !labelsViewModel.isMailPlusAccount(context)
    TextButton(onClick = {
        dialogIsShown.value = false
        if (canUpgrade) onMailPlusClick()
    }) {
        Text(stringResource(if (canUpgrade) R.string.upgrade else R.string.ok))
    }
}

/**
 * Closes the dialog and leaves the label screen.
 */
@Composable
fun PopUpDismissButton(onBackClick: () -> Unit, dialogIsShown: MutableState<Boolean>) {
    TextButton(onClick = {
        dialogIsShown.value = false
        onBackClick()
    }) {
        Text(stringResource(R.string.not_now))
    }
}

/**
 * Mail Plus accounts are at the top limit; others are told what Mail Plus allows.
 */
@Composable
fun PopUpText(labelsViewModel: LabelsViewModel, context: Context) {
    Text(
        stringResource(
            if (labelsViewModel.isMailPlusAccount(context)) R.string.label_limit_free_user_eu_domain
            else R.string.label_limit_free_user
        )
    )
}
