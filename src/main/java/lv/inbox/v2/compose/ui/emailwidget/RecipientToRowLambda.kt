/*
 * Supplies a reusable singleton wrapper that places a caller-provided inner text field inside a
 * fixed-height, start-aligned box.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object RecipientToRowLambda : @Composable (@Composable () -> Unit) -> Unit {
    /**
     * The 4dp minimum width keeps the box from shrinking to nothing when the inner field is
     * narrower; height stays 30dp, so 2dp top and bottom padding leaves 26dp, with content
     * vertically centered at the start edge.
     */
    @Composable override operator fun invoke(innerTextField: @Composable () -> Unit) = Box(
        modifier = Modifier
            .defaultMinSize(minWidth = 4.dp)
            .height(30.dp)
            .padding(start = 0.dp, top = 2.dp, end = 2.dp, bottom = 2.dp),
        contentAlignment = Alignment.CenterStart
    ) { innerTextField() }
}
