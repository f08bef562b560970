/*
 * Copies a non-null current label into the selected-label snapshot state whenever the label or the
 * holder changes.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import lv.inbox.v2.labels.data.UserLabel

@Composable
internal fun rememberSelectedLabelSnapshotEffect(
    currentLabel: UserLabel?,
    selectedLabelSnapshotDelegate: MutableState<UserLabel?>
) {
    LaunchedEffect(currentLabel, selectedLabelSnapshotDelegate) {
        // A null label keeps the previous snapshot instead of clearing it.
        if (currentLabel != null) {
            selectedLabelSnapshotDelegate.value = currentLabel
        }
    }
}
