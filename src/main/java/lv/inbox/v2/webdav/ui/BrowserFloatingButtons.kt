/*
 * Draws the browser's floating action buttons inside a full-size Box, with both anchored to the
 * bottom-end corner. The create button is always present. The upload-progress button appears only
 * while the state holds upload entries, and it sits 70 dp higher so the two do not overlap. Each
 * click handler is a small action object that sets a shared MutableState flag to true, and whoever
 * owns that flag reads it to open the matching sheet; nothing here sets a flag back to false.
 */
package lv.inbox.v2.webdav.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import lv.inbox.v2.webdav.viewmodel.BrowserState

// Upload-progress button (only while uploads exist) stacked above the create button.
internal class BrowserFloatingButtons(
    private val state: BrowserState,
    private val showUploadProgressSheet: MutableState<Boolean>,
    private val showBottomSheet: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize()) {
            // With no entries in uploadStates, the progress button leaves the composition and only
            // the create button remains.
            if (state.uploadStates.isNotEmpty()) {
                // remember keeps a single action instance across recompositions, so onClick
                // receives the same object each time.
                FloatingActionButton(
                    onClick = remember { ShowUploadProgressSheetAction(this@BrowserFloatingButtons.showUploadProgressSheet) },
                    modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 70.dp),
                    shape = CircleShape,
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                ) {
                    Icon(Icons.Default.KeyboardArrowUp, contentDescription = null)
                }
            }
            FloatingActionButton(
                onClick = remember { ShowBottomSheetAction(this@BrowserFloatingButtons.showBottomSheet) },
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp),
                shape = CircleShape,
                containerColor = Color(0xFFCC0717),
                contentColor = Color.White
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
        }
    }
}
