/*
 * Shows a settings section listing a string-array resource's entries as tappable rows under a bold
 * heading, bolding the row whose index equals selectedValue. The caller owns the selection: a tap
 * only reports the row index, so the bold row moves only when the caller passes a new value back
 * in.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R

@Composable
fun SendAttachment(
    selectedValue: Int,
    onValueSelected: (Int) -> Unit
) {
    // Row order follows this array, so each reported index is a position in it; a selectedValue
    // outside its range leaves every row at normal weight.
    val items = stringArrayResource(R.array.send_attachment_array)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .testTag("settings_send_attachment"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.send_attachment),
            modifier = Modifier.padding(bottom = 16.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )

        // The index is both the tag suffix and the reported value, e.g. the third row is tagged
        // "settings_send_attachment_2" and reports 2.
        items.forEachIndexed { index, item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("settings_send_attachment_$index")
                    .clickable { onValueSelected(index) }
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = item,
                    fontSize = 16.sp,
                    fontWeight = if (selectedValue == index) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
