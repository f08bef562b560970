/*
 * Builds a remembered handler for picking a user label: it copies the label's _id and labelName
 * into two nullable state holders, stores the whole UserLabel in a third, and then calls navigate
 * with the route state and "label_edit_setting". All four holders come from the caller, so
 * whatever composable shows the edit route can read the picked label from them.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lv.inbox.v2.labels.data.UserLabel

@Composable
internal fun rememberLabelSelectedAction(
    selectedLabelIdDelegate: MutableState<Int?>,
    selectedLabelNameDelegate: MutableState<String?>,
    selectedLabelSnapshotDelegate: MutableState<UserLabel?>,
    currentRouteDelegate: MutableState<String>
): (UserLabel) -> Unit {
    // The handler is rebuilt only when one of the four holders is replaced.
    return remember(
        selectedLabelIdDelegate,
        selectedLabelNameDelegate,
        selectedLabelSnapshotDelegate,
        currentRouteDelegate
    ) {
        LabelSelectedAction(
            selectedLabelIdDelegate = selectedLabelIdDelegate,
            selectedLabelNameDelegate = selectedLabelNameDelegate,
            selectedLabelSnapshotDelegate = selectedLabelSnapshotDelegate,
            currentRouteDelegate = currentRouteDelegate
        )
    }
}

private class LabelSelectedAction(
    private val selectedLabelIdDelegate: MutableState<Int?>,
    private val selectedLabelNameDelegate: MutableState<String?>,
    private val selectedLabelSnapshotDelegate: MutableState<UserLabel?>,
    private val currentRouteDelegate: MutableState<String>
) : (UserLabel) -> Unit {
    override fun invoke(selectedLabel: UserLabel) {
        // Id, name and snapshot are all written before navigate is called, so the three values
        // describe the same label at that point.
        selectedLabelIdDelegate.value = selectedLabel._id
        selectedLabelNameDelegate.value = selectedLabel.labelName
        selectedLabelSnapshotDelegate.value = selectedLabel
        navigate(
            currentRouteDelegate,
            "label_edit_setting"
        )
    }
}
