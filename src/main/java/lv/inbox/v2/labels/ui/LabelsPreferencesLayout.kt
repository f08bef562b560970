/*
 * Shows a wrapping grid of toggle buttons, one per fixed hex colour, for picking a label colour.
 * Tapping a button stores that colour as the local selection and passes it to onColorClick. The
 * selection starts from updatedLabelColor and matches an entry only on exact string equality,
 * including the "#" and letter case.
 */
package lv.inbox.v2.labels.ui

import android.graphics.Color
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.R
import lv.inbox.v2.labels.data.UserLabel

/**
 * Each entry is a "#rrggbb" string that Color.parseColor accepts, and list order is the display
 * order.
 */
private val LABELS_COLORS = listOf(
    "#8080ff","#db60d6",
    "#ec3e7c","#f78400","#936d58",
    "#5252cc","#a839a4","#ba1e55","#c44800","#54473f",
    "#415df0","#179fd9","#1da583","#3cbb3a",
    "#b4a40e", "#0a77a6","#0f735a","#258723",
)

val LABELS = listOf(
    UserLabel(1, "Test1", "0xFF8080ff")
)

/**
 * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
 */
fun stringToColor(colorString: String) : Int {
    return Color.parseColor(colorString)
}

@Composable
fun LabelsColors(updatedLabelColor: String? = "", onColorClick: (String) -> Unit) {
    // remember has no key, so a later change to updatedLabelColor does not reset the selection
    // shown.
    val selectedValue = remember { mutableStateOf(updatedLabelColor) }

    MaterialTheme {
        FlowRow(
            modifier = Modifier
                .padding(start = 16.dp)
        ) {
            LABELS_COLORS.forEach { color ->
                IconToggleButton(
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .testTag("label_color_" + color.removePrefix("#").lowercase()),
                    checked = selectedValue.value == color,
                    onCheckedChange = {
                        selectedValue.value = color
                        onColorClick(color)
                    },
                ) {
                    // The selected entry gets the checked circle, and every icon is tinted with
                    // its own colour.
                    Icon(
                        painter = painterResource(id = if (color == selectedValue.value)  R.drawable.ic_circle_checked else R.drawable.ic_circle_outline),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = androidx.compose.ui.graphics.Color(stringToColor(color))
                    )
                }
            }

        }
    }
}

@Preview
@Composable
fun LabelsPreview() {
}
