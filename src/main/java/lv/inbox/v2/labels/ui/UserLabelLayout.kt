/*
 * Builds the screen for creating a user label from a name field, a color picker and a top bar. The
 * name and color live as saveable state in UserLabelLayout, and the child composables report
 * changes back through callbacks. The Save button appears only when both values are non-empty. On
 * save, a duplicate name shows a toast. Otherwise a limit check either passes a new UserLabel to
 * onSaveLabel or raises the dialog flag. The limit is 10 or 3, depending on the view model's
 * mail-plus answer, which is given the Play Services availability.
 */
package lv.inbox.v2.labels.ui

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.ui.screens.CustomFlexibleTopAppBar

@Preview
@Composable
fun UserLabelLayoutPreview() {

}

/**
 * Owns the screen state. The name and color use rememberSaveable, so they survive configuration
 * changes, while the dialog flag uses plain remember and resets.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun UserLabelLayout(
    labelsViewModel: LabelsViewModel,
    themeMode: String,
    onMailPlusClick: () -> Unit,
    onBackClick: () -> Unit,
    onSaveLabel: (label: UserLabel) -> Unit
) {
    // Both the name and color start empty, so the Save button stays hidden until the user has set
    // both.
    val labelName = rememberSaveable { mutableStateOf("") }

    val labelColor = rememberSaveable { mutableStateOf("") }
    // Recomputed on every recomposition and passed to LabelsMenu, where it decides whether the
    // Save button is drawn.
    val allowToSave = labelName.value.isNotEmpty() && labelColor.value.isNotEmpty()

    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable save lambda that shows the toast.
    val labelExists = stringResource(R.string.label_name_exists)

    stringResource(R.string.label_limit_free_user_eu_domain)
    // The collected list is read at save time, and its size becomes the new label's id.
    val labelListState = labelsViewModel.labelsListState.collectAsState()
    val dialogIsShown = remember {
        mutableStateOf(false)
    }

    val context = LocalContext.current
    // True only when the availability check returns exactly ConnectionResult.SUCCESS, and it is
    // re-queried on each recomposition.
    val googleAvailable =
        GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    JetPackComposeTheme(themeMode = themeMode) {
        CustomFlexibleTopAppBar(
            modifier = Modifier.fillMaxSize(),
            scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
        ) {
            // The holder is reassigned on every recomposition below, so remember only supplies a
            // stable MutableState that labelLimitReached receives.
            val mailPlus = remember {
                mutableStateOf(false)
            }
            mailPlus.value = labelsViewModel.isMailPlus(
                context = context,
                isGoogleApiAvailable = googleAvailable
            )
            // Gets the same dialogIsShown state that the save path sets to true, plus the limit
            // for the current mail-plus value.
            LabelsDialog(
                dialogIsShown = dialogIsShown,
                labelsListState = labelListState,
                labelLimit = labelLimit(mailPlus.value),
                onMailPlusClick = onMailPlusClick
            )
            Column(modifier = Modifier.fillMaxSize()) {
                // The save lambda checks the name and color again before doing anything, so
                // nothing is saved while either is empty.
                LabelsMenu(onBackClick = onBackClick, allowToSave = allowToSave,
                    onSaveLabel = {
                        if (labelName.value.isNotEmpty() && labelColor.value.isNotEmpty()) {
                            // A duplicate name ends the save with a short toast; neither
                            // onSaveLabel nor the dialog is triggered.
                            if (labelsViewModel.isLabelAlreadyExist(labelName.value)) {
                                Toast.makeText(context, labelExists, Toast.LENGTH_SHORT).show()
                            } else {
                                val limitReached = labelLimitReached(
                                    labelsViewModel = labelsViewModel,
                                    context = context,
                                    mailPlus = mailPlus
                                )
                                if (!limitReached) {
                                    // The id is the current list size. With 3 labels loaded,
                                    // the new label gets id 3.
                                    onSaveLabel(
                                        UserLabel(
                                            labelName = labelName.value,
                                            _id = labelListState.value.labelList.size,
                                            labelColor = labelColor.value
                                        )
                                    )
                                } else {
                                    // When the limit is reached, no label is created and only the
                                    // flag shared with LabelsDialog is set.
                                    dialogIsShown.value = true
                                }
                            }
                        }
                    }
                )
                Column {
                    // Each edit that LabelName accepts is copied into the screen state, so this
                    // value never exceeds 10 characters.
                    LabelName { value ->
                        labelName.value = value
                    }
                    AvailableColors { value ->
                        if (value.isEmpty() || value.isBlank())
                            // An empty or blank color choice is replaced by labelColorInit, so
                            // this callback never stores a blank color.
                            labelColor.value = labelColorInit
                        else
                            labelColor.value = value
                    }
                }
            }
        }
    }
}


/**
 * Keeps its own text state, seeded from labelNameUpdate, with null becoming "". A non-empty seed
 * switches the field label to the edit wording.
 */
@Composable
fun LabelName(
    labelNameUpdate: String? = "",
    labelName: (value: String) -> Unit
) {
    val labelText = rememberSaveable { mutableStateOf(labelNameUpdate.orEmpty()) }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An edit longer than 10 characters is rejected whole. Typing an 11th character leaves the
        // text at 10, and pasting 12 characters into an empty field adds nothing. In both cases
        // the parent is not notified.
        OutlinedTextField(
            value = labelText.value,
            onValueChange = { newText ->
                if (newText.length <= 10) {
                    labelText.value = newText
                    labelName(newText)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .testTag("labels_name_field")
            ,
            label = {
                Text(
                    stringResource(
                        if (!labelNameUpdate.isNullOrEmpty())
                            R.string.edit_label
                        else
                            R.string.add_a_label_name
                    )
                )
            },
        )

        // Shows the live count, for example "7 / 10 characters", in black at alpha 0x99, about 60%
        // opacity.
        Text(
            "${labelText.value.length} / 10 characters",
            modifier = Modifier
                .align(Alignment.Start)
                .padding(horizontal = 20.dp),
            style = TextStyle(
                fontSize = 12.sp,
                lineHeight = 16.sp,
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight(400),
                color = Color(0x99000000)
            ),
        )
    }
}

/**
 * The top bar has a back button and a title from the stringResource parameter, which defaults to
 * R.string.create_label. The Save button is added only when allowToSave is true.
 */
@Composable
fun LabelsMenu(
    @StringRes stringResource: Int = R.string.create_label, allowToSave: Boolean,
    onBackClick: () -> Unit, onSaveLabel: () -> Unit
) {
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.background
    )
    TopAppBar(
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onBackClick,
                    modifier = Modifier.testTag("labels_back")) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_baseline_arrow_back_24),
                        contentDescription = null
                    )
                }
                // weight(1f) gives the title the remaining width so the Save button stays at the
                // end. Long titles are cut to one line with an ellipsis.
                Text(
                    text = stringResource(stringResource),
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 8.dp),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                if (allowToSave) {
                    TextButton(
                        onClick = onSaveLabel,
                        modifier = Modifier.testTag("labels_save")
                    ) {
                        Text(stringResource(R.string.menu_save))
                    }
                }
            }
        },
        colors = colors
    )
}

/**
 * Forwards each value from LabelsColors to the caller unchanged.
 */
@Composable
fun AvailableColors(color: (value: String) -> Unit) {
    LabelsColors { value ->
        color(value)
    }
}

/**
 * Maps the mail-plus flag to a label limit: true gives 10, false gives 3.
 */
fun labelLimit(mailPlus: Boolean): Int = if (mailPlus) 10 else 3

@Preview
@Composable
fun LabelNamePreview() {
    // Renders the name field alone with a no-op callback, so typing in the preview updates only
    // its own counter.
    LabelName(labelName = {})
}
