/*
 * Renders one lazy-list item made of a thin divider followed by one MarkAsLabel row per user
 * label, in list order. Each row gets a UserLabelClickHandler, so a tap passes that row's label to
 * onLabelMarkAsClick. The class is itself the composable item content, invoked with a
 * LazyItemScope.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import lv.inbox.v2.labels.data.UserLabel

class MarkAsLabelsItem(
    private val labelsListState: List<UserLabel>,
    private val onLabelMarkAsClick: (UserLabel) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope
    ) {
        // The spacer and divider are drawn even when the label list is empty; in that case nothing
        // follows them.
        Spacer(modifier = Modifier.height(4.dp))
        Divider(modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(.5.dp), color = Color(0xFF5E5E61))
        val labelsList = labelsListState
        if (labelsList.isNotEmpty()) {
            for (label in labelsList) {
                // remember runs once per loop position, so each row keeps its own handler and gets
                // a new one only when onLabelMarkAsClick changes.
                val labelClickHandler =
                    remember(onLabelMarkAsClick) { UserLabelClickHandler(onLabelMarkAsClick) }
                MarkAsLabel(label, labelClickHandler)
            }
        }
    }
}
