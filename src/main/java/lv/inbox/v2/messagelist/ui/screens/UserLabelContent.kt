/*
 * Hosts the label layout inside a Box tagged for UI tests, passing the view model, theme mode and
 * all three callbacks through unchanged, so this screen holds no state of its own.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.labels.ui.UserLabelLayout

@Composable
fun UserLabelContent(
    themeMode: String,
    labelsViewModel: LabelsViewModel,
    onMailPlusClick: () -> Unit,
    onBackClick: () -> Unit,
    onSaveLabel: (UserLabel) -> Unit
) {
    // Compose UI tests can select this screen by this tag string.
    Box(modifier = Modifier.testTag("user_label_content")) {
        UserLabelLayout(
            labelsViewModel = labelsViewModel,
            themeMode = themeMode,
            onMailPlusClick = onMailPlusClick,
            onBackClick = onBackClick,
            onSaveLabel = onSaveLabel
        )
    }
}
