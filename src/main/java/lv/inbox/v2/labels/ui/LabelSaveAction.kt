package lv.inbox.v2.labels.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel

/**
 * The palette's first colour, taken when the colour picker reports a blank choice.
 */
const val labelColorInit = "#8080ff"

/**
 * Reads the account's Mail Plus state into mailPlus, then compares the number of labels shown
 * with that plan's limit.
 */
fun labelLimitReached(
    labelsViewModel: LabelsViewModel,
    context: Context,
    mailPlus: MutableState<Boolean>
): Boolean {
    mailPlus.value = labelsViewModel.isMailPlusAccount(context)
    return labelsViewModel.labelsListState.value.labelList.size >= labelLimit(mailPlus.value)
}

/**
 * The save button of the label screen: a taken name shows a toast, a reached limit opens the
 * dialog, anything else hands the new label on and leaves the screen. Name and colour must both
 * be set.
 */
fun labelSaveAction(
    context: Context,
    nameExistsError: String,
    labelsViewModel: LabelsViewModel,
    onSaveLabel: (UserLabel) -> Unit,
    onBackClick: () -> Unit,
    labelListState: State<LabelsListState>,
    labelName: MutableState<String>,
    dialogIsShown: MutableState<Boolean>,
    labelColor: MutableState<String>
): () -> Unit = {
    if (labelName.value.isNotEmpty() && labelColor.value.isNotEmpty()) {
        if (labelsViewModel.isLabelAlreadyExist(labelName.value)) {
            Toast.makeText(context, nameExistsError, Toast.LENGTH_SHORT).show()
        } else if (labelListState.value.labelList.size >=
            labelLimit(labelsViewModel.isMailPlusAccount(context))
        ) {
            dialogIsShown.value = true
        } else {
            onSaveLabel(
                UserLabel(
                    _id = labelListState.value.labelList.size,
                    labelName = labelName.value,
                    labelColor = labelColor.value
                )
            )
            onBackClick()
        }
    }
}
