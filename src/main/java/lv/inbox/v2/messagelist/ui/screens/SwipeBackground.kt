/*
 * Draws what appears behind a row while it is swiped. In the outbox folder a start-to-end swipe
 * shows only a box filled with the theme surface color, and every other swipe gets the directional
 * dismiss background.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Composable
@ExperimentalMaterialApi
fun RowScope.SwipeBackground(
    dismissState: DismissState,
    selectedFolderForSync: String?,
) {
    val direction = dismissState.dismissDirection
    // The folder must match this exact string; any other folder, or null, takes the else branch.
    if (selectedFolderForSync == "INBOX/outbox" && direction == DismissDirection.StartToEnd) {
        Box(modifier = Modifier.fillMaxSize().background(Color(LocalAppCustomResources.current.mainSurface)))
    } else {
        // With a null direction nothing is drawn behind the row.
        if (direction != null) {
            DismissBackground(direction)
        }
    }
}
