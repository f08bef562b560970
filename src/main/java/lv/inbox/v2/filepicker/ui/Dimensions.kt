package lv.inbox.v2.filepicker.ui

import androidx.compose.ui.unit.dp

/**
 * Sizes shared by the picker's grid and list items.
 */
object Dimensions {
    val HALF_MARGIN = 8.dp
    val LIST_ICON_SIZE = 56.dp
    val RADIUS_SIZE = 12.dp
}
