/*
 * Draws the screen for editing a user label: a Scaffold with back and save actions in its top bar,
 * a body with a name field and a color picker, and an AlertDialog composed on top while
 * dialogIsShown is true. The field and the picker write straight into the labelName and labelColor
 * states that the caller passes in. labelSaveAction receives those same states, along with
 * dialogIsShown and the labels list state. The class is itself a composable function, so the
 * caller first builds it with every state and callback and then invokes it inside composition.
 */
package lv.inbox.v2.labels.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel

/**
 * Holds no state of its own: each MutableState belongs to the caller, so a write made here, such
 * as a new name or color, is seen by the caller and by anything else holding the same state
 * object.
 */
class UserLabelLayoutContent(
    private val dialogIsShown: MutableState<Boolean>,
    private val labelsViewModel: LabelsViewModel,
    private val context: Context,
    private val googleAvailable: Boolean,
    private val onMailPlusClick: () -> Unit,
    private val onBackClick: () -> Unit,
    private val allowToSave: Boolean,
    private val nameExistsError: String,
    private val onSaveLabel: (UserLabel) -> Unit,
    private val labelListState: State<LabelsListState>,
    private val labelName: MutableState<String>,
    private val labelColor: MutableState<String>
) : @Composable  () -> Unit {

    @Composable
    override fun invoke() {
        // Reads dialogIsShown.value directly, so changing that flag anywhere recomposes this body
        // and adds or removes the dialog.
        if (dialogIsShown.value) {
            // onDismissRequest fires when the user taps outside the dialog or presses back, and
            // setting the flag to false drops the dialog on the next recomposition. Both buttons
            // are also handed the same flag object.
            AlertDialog(
                onDismissRequest = { dialogIsShown.value = false },
                confirmButton = {
                    PopUpConfirmButton(
                        labelsViewModel = labelsViewModel,
                        context = context,
                        googleAvailable = googleAvailable,
                        onMailPlusClick = onMailPlusClick,
                        dialogIsShown = dialogIsShown
                    )
                },
                dismissButton = {
                    PopUpDismissButton(
                        onBackClick = onBackClick,
                        dialogIsShown = dialogIsShown
                    )
                },
                text = {
                    PopUpText(
                        labelsViewModel = labelsViewModel,
                        context = context
                    )
                }
            )
        }
        // labelSaveAction is called while the top bar composes, and its result becomes the save
        // callback, rebuilt on each recomposition of the top bar. It gets the same labelName,
        // labelColor and dialogIsShown objects that the body and the dialog use.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            topBar = { LabelsMenu(
                allowToSave = allowToSave,
                onBackClick = { onBackClick() },
                onSaveLabel =
                    labelSaveAction(
                        context = context,
                        nameExistsError = nameExistsError,
                        labelsViewModel = labelsViewModel,
                        onSaveLabel = onSaveLabel,
                        onBackClick = onBackClick,
                        labelListState = labelListState,
                        labelName = labelName,
                        dialogIsShown = dialogIsShown,
                        labelColor = labelColor
                    )
            ) },
            containerColor = Color.Transparent,
            content = { paddingValues ->
                Column(
                    Modifier.padding(paddingValues)
                        .padding(bottom = 10.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start
                ) {
                    // The heading style is written inline and repeated for the color heading
                    // below. Its color is read from LocalAppCustomResources at composition time,
                    // so a change to that local recolors the heading.
                    Text(
                        stringResource(id = R.string.label_name),
                        Modifier
                            .padding(start = 16.dp, top = 20.dp, bottom = 7.dp),
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = FontFamily.Default,
                            letterSpacing = 0.02.sp,
                            lineHeight = 21.sp
                        )
                    )
                    // A full-width 2 dp separator under the heading, colored from the same local
                    // resources.
                    HorizontalDivider(
                        Modifier.fillMaxWidth().height(2.dp),
                        color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary)
                    )
                    // The field is given the name held when the screen opened and writes every
                    // edit back to labelName, and the save action is given that same state.
                    LabelName(remember { labelName.value }, labelName = { labelName.value = it })
                    // Same padding and TextStyle as the name heading, so keep the two in step when
                    // changing either.
                    Text(
                        stringResource(id = R.string.label_color),
                        Modifier
                            .padding(start = 16.dp, top = 20.dp, bottom = 7.dp),
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(500),
                            fontFamily = FontFamily.Default,
                            letterSpacing = 0.02.sp,
                            lineHeight = 21.sp
                        )
                    )
                    HorizontalDivider(
                        Modifier.fillMaxWidth().height(2.dp),
                        color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary)
                    )
                    // Each picked color is written into labelColor. Unlike the name field, no
                    // current value is passed in here, so the picker is not told which color is
                    // already held.
                    AvailableColors(color = { labelColor.value = it })
                }
            }
        )
    }
}
