/*
 * Renders a changelog as a modal dialog: a title, a scrollable list of releases and an OK button,
 * with each release drawn by ChangeLogReleaseItem. The OK button, a back press and a tap outside
 * all call the same onDismiss, and nothing here hides the dialog itself, so the caller must stop
 * composing it in response. Every color is read from LocalAppCustomResources during composition.
 * Test tags, with testTagsAsResourceId turned on, let UI tests find the button, the list and each
 * release.
 */
package lv.inbox.v2.changelog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources

/**
 * Holds no state of its own. The dialog stays on screen for as long as the caller keeps it in
 * composition.
 */
@Composable
fun ChangeLogDialog(
    changeLog: ChangeLog,
    onDismiss: () -> Unit
) {
    // Because dismissOnBackPress and dismissOnClickOutside are both true, those gestures go
    // through onDismissRequest, so all three ways out end in onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier
                    .semantics { testTagsAsResourceId = true }
                    .testTag("changelog_ok")
            ) {
                // Uses the platform's stock OK string rather than an app resource.
                Text(
                    text = stringResource(android.R.string.ok),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.accentColor1),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Default,
                        lineHeight = 18.sp
                    )
                )
            }
        },
        title = {
            Text(
                text =  stringResource(R.string.changelog_title),
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Default,
                    lineHeight = 20.sp
                )
            )
        },
        text = {
            LazyColumn(
                modifier = Modifier
                    .semantics { testTagsAsResourceId = true }
                    .fillMaxWidth()
                    .heightIn(max = 400.dp)
                    .testTag("changelog_list"),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Each release is one lazy item with no explicit key, so items are identified by
                // position. Only items scrolled into view are composed, within the 400dp height
                // cap. An empty releases list leaves just the title and the button.
                items(changeLog.releases) { release ->
                    ChangeLogReleaseItem(release)
                }
            }
        },
        containerColor = Color(LocalAppCustomResources.current.dialogBackGround),
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    )
}

/**
 * Draws in a fixed order: the version header, the optional text, the change entries, then the
 * optional endText. Every child is spaced 8dp from its neighbour.
 */
@Composable
fun ChangeLogReleaseItem(release: ChangeLogRelease) {
    // The tag turns dots into underscores, so version "2.3.1" gives "changelog_release_2_3_1".
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(LocalAppCustomResources.current.dialogBackGround).copy(alpha = 0.5f),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(12.dp)
            .testTag("changelog_release_" + release.version.replace('.', '_')),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Joins the localized label, one space and the raw version string.
        Text(
            text = stringResource(R.string.version) + " " + release.version,
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Default
            )
        )
        // An empty or whitespace-only text is skipped entirely. This means no empty Text is drawn
        // and no extra 8dp gap comes from spacedBy.
        if (release.text.isNotBlank()) {
            Text(
                text = release.text,
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.Default,
                    lineHeight = 20.sp
                )
            )
        }
        // Entries keep their list order. Each non-blank entry becomes one bullet row.
        for (change in release.changes) {
            // A blank entry separates groups of changes
            if (change.isBlank()) {
                // Combined with the column's 8dp spacing on both sides, a group break reads as 8 +
                // 8 + 8 = 24dp, against 8dp between ordinary rows. Two blank entries in a row give
                // 40dp.
                Spacer(modifier = Modifier.height(8.dp))
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The bullet is its own Text, so wrapped lines of the change line up under the
                    // change text, not under the bullet.
                    Text(
                        text = "\u2022",
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 14.sp
                        )
                    )
                    // weight(1f) gives the change all the width the bullet leaves, so long entries
                    // wrap instead of pushing past the row.
                    Text(
                        text = change,
                        modifier = Modifier.weight(1f),
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = FontFamily.Default,
                            lineHeight = 20.sp
                        )
                    )
                }
            }
        }
        // Follows the same blank-skipping rule as text, so a release without a closing note adds
        // no trailing gap.
        if (release.endText.isNotBlank()) {
            Text(
                text = release.endText,
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.Default,
                    lineHeight = 20.sp
                )
            )
        }
    }
}
