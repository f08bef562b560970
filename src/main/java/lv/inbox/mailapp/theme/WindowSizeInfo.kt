package lv.inbox.mailapp.theme

import androidx.compose.ui.unit.Dp

/**
 * The screen's size in dp and its width and height classes, as rememberWindowSize gives them.
 */
data class WindowSizeInfo(
    val screenWidth: Dp,
    val screenHeight: Dp,
    val widthInfo: WindowType,
    val heightInfo: WindowType,
)

sealed class WindowType {
    object Compact : WindowType()
    object Medium : WindowType()
    object Expanded : WindowType()
}
