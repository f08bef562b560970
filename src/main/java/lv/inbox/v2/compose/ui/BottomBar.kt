/*
 * Draws the compose screen's bottom app bar: five icon buttons that pass taps straight to the
 * caller's callbacks, then a send button. Send runs sendFromBottomBar in a coroutine. It hands
 * that function a remembered Mutex and sending flag, together with the context, the view model,
 * both snackbar callbacks and the nav controller.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import lv.inbox.v2.compose.data.ComposeViewModel

/**
 * The compose screen's bottom bar: camera, gallery, document, voice message and the attachment
 * sheet, then send (which checks the attachments' size and the subject first).
 */
@Composable
fun BottomBar(
    viewModel: ComposeViewModel,
    onCameraClick: () -> Unit,
    onImageGalleryClick: () -> Unit,
    onDocumentClick: () -> Unit,
    onVoiceRecordingClick: () -> Unit,
    onAttachmentClick: () -> Unit,
    showExceedSizeSnackbar: () -> Unit,
    showEmptySubjectSnackbar: () -> Unit,
    navController: NavController,
) {
    val context = LocalContext.current
    // Coroutines launched here are cancelled when the bar leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Remembered so every tap sees the same Mutex; a new one on each recomposition would guard
    // nothing across taps.
    val sendMutex = remember { Mutex() }
    // Shared with sendFromBottomBar; the tap handler here only reads it.
    val isSending = remember { mutableStateOf(false) }

    BottomAppBar(modifier = Modifier.testTag("compose_bottom_bar")) {
        // SpaceBetween spreads the six buttons over the full width, 8 dp in from each edge.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            BottomBarButton("camera", Icons.Filled.PhotoCamera, onCameraClick)
            BottomBarButton("gallery", Icons.Filled.Image, onImageGalleryClick)
            BottomBarButton("document", Icons.Filled.Description, onDocumentClick)
            BottomBarButton("voice", Icons.Filled.Mic, onVoiceRecordingClick)
            BottomBarButton("attach", Icons.Filled.AttachFile, onAttachmentClick)
            BottomBarButton("send", Icons.AutoMirrored.Filled.Send) {
                // A send already running ignores the tap.
                if (!isSending.value) {
                    // Launched so the click handler returns at once while the send runs.
                    coroutineScope.launch {
                        sendFromBottomBar(
                            sendMutex, context, viewModel, showExceedSizeSnackbar, showEmptySubjectSnackbar,
                            navController, isSending
                        )
                    }
                }
            }
        }
    }
}

/**
 * The tag serves as both the test tag and the content description. For example, "send" gives the
 * test tag compose_bottom_bar_send and the spoken label send, which is not a localised string.
 */
@Composable
private fun BottomBarButton(tag: String, icon: ImageVector, onClick: () -> Unit) {
    IconButton(modifier = Modifier.testTag("compose_bottom_bar_$tag"), onClick = onClick) {
        // Every icon takes the theme's onSurfaceVariant tint, so all six match the current color
        // scheme.
        Icon(imageVector = icon, tint = MaterialTheme.colorScheme.onSurfaceVariant, contentDescription = tag)
    }
}
