package lv.inbox.v2.message.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

// Presses on the card are consumed without any action.
internal suspend fun PressGestureScope.handleMessageCardPress(offset: Offset) {
}
