/*
 * Three folder-action composables: a confirmation dialog, and the bodies of the rename and delete
 * sheets. They report choices only through callbacks, leaving dismissal and the action itself to
 * the caller. Test tags mark the OK, rename field, save and delete controls.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R

/** A yes/no dialog for a folder action: the question, then OK or cancel. */
@Composable
internal fun ConfirmationDialog(text: Int, onDismiss: () -> Unit, onConfirmClick: () -> Unit) {
    // text is a string resource id. The same dismiss action handles both a tap outside or back
    // press and the cancel button, so both take one path.
    AlertDialog(
        onDismissRequest = ConfirmationDialogDismissAction(onDismiss),
        text = { Text(stringResource(text)) },
        confirmButton = {
            TextButton(
                onClick = ConfirmationDialogConfirmAction(onConfirmClick),
                modifier = Modifier.testTag("confirmation_dialog_ok")
            ) { Text(stringResource(R.string.ok)) }
        },
        dismissButton = {
            TextButton(onClick = ConfirmationDialogDismissAction(onDismiss)) { Text(stringResource(R.string.cancel)) }
        }
    )
}

/** The rename sheet's body: the new name, cancel and save (save hands on the trimmed, non-empty name). */
@Composable
internal fun RenameBottomSheetLayout(onCancel: () -> Unit, onSave: (String) -> Unit) {
    // The typed name starts empty and survives recomposition. Because this is remember rather than
    // rememberSaveable, it is lost on a configuration change.
    val newName = remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(text = stringResource(R.string.rename_folder), fontSize = 20.sp)
        OutlinedTextField(
            value = newName.value,
            onValueChange = { newName.value = it },
            label = { Text(stringResource(R.string.new_folder_name)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).testTag("folder_rename_field")
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onCancel) { Text(stringResource(R.string.cancel)) }
            // Example: "  Work " saves as "Work". A name of only spaces trims to empty, so onSave
            // is not called and the sheet stays open.
            TextButton(
                onClick = { newName.value.trim().takeIf { it.isNotEmpty() }?.let(onSave) },
                modifier = Modifier.testTag("folder_rename_save")
            ) { Text(stringResource(R.string.ok)) }
        }
    }
}

/** The delete sheet's body: the warning, delete and cancel. */
@Composable
internal fun DeleteBottomSheetLayout(onDelete: () -> Unit, onCancel: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(text = stringResource(R.string.delete_folder), fontSize = 20.sp)
        Text(text = stringResource(R.string.confirm_delete_folder), modifier = Modifier.padding(vertical = 16.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Cancel comes before the confirm button, and both sit at the row's end.
            TextButton(onClick = onCancel) { Text(stringResource(R.string.cancel)) }
            TextButton(onClick = onDelete, modifier = Modifier.testTag("folder_delete_confirm")) {
                // The confirm button reuses the sheet title's string.
                Text(stringResource(R.string.delete_folder))
            }
        }
    }
}
