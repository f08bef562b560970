/*
 * Turns a set of caller-owned MutableState<Boolean> flags into the event callbacks of BottomBar,
 * so a tap in the bar only raises or lowers a flag and the owner of that state reacts to it. The
 * view model and navigation controller pass straight through unchanged. Apart from the attachment
 * callback, each callback only sets its own flag to true, and nothing here ever clears a flag
 * again.
 */
package lv.inbox.v2.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import lv.inbox.v2.compose.data.ComposeViewModel

internal class BottomBarContent(
    private val composeViewModel: ComposeViewModel,
    private val navController: NavController,
    private val onCameraClick: MutableState<Boolean>,
    private val onImageGalleryClick: MutableState<Boolean>,
    private val onDocumentClick: MutableState<Boolean>,
    private val onVoiceRecordingClick: MutableState<Boolean>,
    private val checkStoragePermission: MutableState<Boolean>,
    private val showAttachmentPicker: MutableState<Boolean>,
    private val exceedSizeShow: MutableState<Boolean>,
    private val emptySubject: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        BottomBar(
            viewModel = composeViewModel,
            onCameraClick = remember {
                {
                    onCameraClick.value = true
                }
            },
            onImageGalleryClick = remember {
                {
                    onImageGalleryClick.value = true
                }
            },
            onDocumentClick = remember {
                {
                    onDocumentClick.value = true
                }
            },
            onVoiceRecordingClick = remember {
                {
                    onVoiceRecordingClick.value = true
                }
            },
            onAttachmentClick = remember {
                {
                    // One attachment tap requests a storage permission check while closing the
                    // attachment picker and the voice recorder, so the three flags change
                    // together.
                    checkStoragePermission.value = true
                    showAttachmentPicker.value = false
                    onVoiceRecordingClick.value = false
                }
            },
            showExceedSizeSnackbar = remember {
                {
                    exceedSizeShow.value = true
                }
            },
            showEmptySubjectSnackbar = remember {
                {
                    emptySubject.value = true
                }
            },
            navController = navController
        )
    }
}
