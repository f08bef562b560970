/*
 * Renders a screen for editing one existing label, keeping the edited name, the chosen color and a
 * save-enabled flag in local Compose state seeded from userLabel. The LabelName and LabelsColors
 * children report each change through callbacks that store the new value and recompute the flag
 * from both fields. The save action in LabelsMenu first rejects a name used by another label, then
 * rejects the update when too many other labels exist. Only after both checks does it hand a
 * rebuilt label to onUpdateLabel. The delete row passes the label's id to onDeleteLabel.
 */
package lv.inbox.v2.settings.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.ui.LabelName
import lv.inbox.v2.labels.ui.LabelsColors
import lv.inbox.v2.labels.ui.LabelsMenu

/**
 * Nothing is written here directly; every change leaves through onUpdateLabel or onDeleteLabel,
 * and userLabelList is only read for the save checks.
 */
@Composable
fun LabelEditSettings(
    themeMode: String,
    userLabel: UserLabel,
    userLabelList: List<UserLabel>,
    onBackClick: () -> Unit,
    onUpdateLabel: (UserLabel) -> Unit,
    onDeleteLabel: (Int) -> Unit,
    ) {
    // Seeds the flag given to LabelsMenu: "Work" with an empty color gives false, and "Work" with
    // a color set gives true. The !! operators throw if either field of userLabel is null.
    var allowToUpdate by remember{
        mutableStateOf(userLabel.labelName!!.length > 0 && userLabel.labelColor!!.length > 0)
    }
    // Edits live in these copies, so userLabel itself is never changed while the user types or
    // picks a color.
    var labelName by remember{mutableStateOf(userLabel.labelName)}
    var updatedColor by remember{mutableStateOf(userLabel.labelColor)}

    // The strings are resolved here because stringResource is composable and cannot be called
    // inside the onSaveLabel lambda, which is not.
    val labelExistsStr = stringResource(id = R.string.label_name_exists)
    val maxLabelCount = stringResource(R.string.label_limit_free_user_eu_domain)
    val context = LocalContext.current
    JetPackComposeTheme(themeMode) {
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(LocalAppCustomResources.current.darkModeBackgroundSecondary)),
            topBar = {
                LabelsMenu(R.string.edit_label, allowToUpdate, onBackClick = { onBackClick() },
                    onSaveLabel = {
                        // Reject a name already used by another label
                        if(userLabelList.filterNot { item -> item == userLabel }.isNotEmpty() && userLabelList.filterNot { item -> item == userLabel }.find({ label -> label.labelName == labelName }) != null){
                            // The edited label is left out, so keeping its current name is
                            // allowed. With labels A "Work" and B "Home", editing A to "Home"
                            // matches B and shows this toast, while keeping "Work" does not.
                            // Matching is exact String equality, so "work" and "Work" count as
                            // different names.
                            Toast.makeText(context, labelExistsStr, Toast.LENGTH_SHORT).show()
                        }else if(userLabelList.filterNot { item -> item == userLabel }.size >= 15){
                            // Reached only when the name is free. It counts the other labels,
                            // leaving out the one being edited, since an update adds no label.
                            Toast.makeText(context, maxLabelCount, Toast.LENGTH_SHORT).show()
                        }else{
                            // Keeps the original _id but takes the name and color from local
                            // state. For example, a list of 15 labels including this one leaves 14
                            // others, so the update reaches this line, while a list of 16 does
                            // not.
                            onUpdateLabel(UserLabel(userLabel._id, labelName, updatedColor))
                        }
                    }
                )
            },
            containerColor = Color.Transparent,
        ) { innerPadding ->
            Column(
                modifier = Modifier.padding(innerPadding).padding(bottom = 10.dp).fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // This is the heading for the name section.
                Text(
                    text = stringResource(R.string.label_name),
                    modifier = Modifier.padding(start=16.dp, top=20.dp, bottom=7.dp),
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp,
                        fontFamily = FontFamily.Default,
                    )
                )
                HorizontalDivider(modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp), color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary))
                // Clearing the field stores "" and sets allowToUpdate to false. The check reads
                // the latest updatedColor so both fields are always considered together.
                LabelName(labelName!!, labelName = {labelName = it; allowToUpdate = !it.isNullOrEmpty() && !updatedColor.isNullOrEmpty()})
                Text(
                    text = stringResource(R.string.label_color),
                    modifier = Modifier.padding(start=16.dp, top=20.dp, bottom=7.dp),
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp,
                        fontFamily = FontFamily.Default,
                    )
                )
                HorizontalDivider(modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp), color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary))
                // The picker is seeded with the label's stored color rather than updatedColor.
                // Each pick recomputes the flag against the current name.
                LabelsColors(userLabel.labelColor!!, {updatedColor = it; allowToUpdate = !labelName.isNullOrEmpty() && !it.isNullOrEmpty()})
                // The weighted spacer takes the leftover height of the Column, pushing the delete
                // row to the bottom of the screen.
                Spacer(modifier = Modifier.weight(1f))
                // The whole 56 dp row is the tap target, and the test tag lets UI tests find it.
                // Tapping calls onDeleteLabel at once with no prompt here, and _id!! throws if the
                // id is null.
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .testTag("label_edit_delete")
                    .clickable { onDeleteLabel(userLabel._id!!) }
                    .padding(horizontal = 16.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                    ) {
                    // The delete label is drawn in a fixed red that does not follow the theme
                    // resources used by the other texts.
                    Text(
                        text = stringResource(R.string.delete_label),
                        style = TextStyle(
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            color = Color(0xFFCC0717),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.5.sp,
                            lineHeight = 24.sp,
                            fontFamily = FontFamily.Default,
                        )
                    )
                }
            }
        }
    }
}
