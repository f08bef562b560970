/*
 * Composables for the compose screen's attachment sheet: a voice recorder bound to
 * AudioRecordService, and one-shot launchers for the gallery, the camera and the document picker.
 * VoiceRecorder first checks the record-audio permission, then shows VoiceRecorderAttachment. That
 * composable binds to the service while it is in composition and shows the record controls only
 * after the binding reports connected. Each launcher composable fires its launcher or callback
 * from a SideEffect and then calls onClose. Each recording action pairs a service call with a
 * timer call on VoiceRecorderViewModel, so the shown time follows the recorder's state.
 */
package lv.inbox.v2.compose.ui.attachment

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.data.VoiceRecorderViewModel
import lv.inbox.v2.compose.services.AudioRecordService
import lv.inbox.v2.compose.ui.recording.RecordControlButtons

@Composable
fun VoiceRecorderAttachment(
    composeViewModel: ComposeViewModel,
    timerViewModel: VoiceRecorderViewModel,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    // Read once per composition, so onToggleRecord sees the subject as it was when the controls
    // were last composed.
    val subject = composeViewModel.subjectText.collectAsState().value
    val coroutineScope = rememberCoroutineScope()
    val timerValue = timerViewModel.timerValue.collectAsState()
    // Keyed by context, so a new context gets a fresh service reference and a fresh connection
    // object.
    val serviceInstance = remember(context) { mutableStateOf<AudioRecordService?>(null) }
    val serviceConnection = remember(context) {
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                // The cast expects the service's own binder type; any other binder would throw
                // ClassCastException.
                serviceInstance.value = (binder as AudioRecordService.AudioRecorderServiceBinder).service
                timerViewModel.isConnected.value = serviceInstance.value != null
            }

            override fun onServiceDisconnected(name: ComponentName) {
                serviceInstance.value = null
                timerViewModel.isConnected.value = false
            }
        }
    }
    // Bind to the recorder service while this composable is shown
    DisposableEffect(context, serviceConnection) {
        // Cleared before binding, so the controls stay hidden until onServiceConnected sets the
        // flag again.
        timerViewModel.isConnected.value = false
        val recorderService = Intent(context, AudioRecordService::class.java)
        context.bindService(recorderService, serviceConnection, Context.BIND_AUTO_CREATE)
        onDispose {
            // Unbinding needs the same connection object that was bound, which is why the
            // connection is remembered rather than rebuilt on each composition.
            context.unbindService(serviceConnection)
        }
    }
    // Read from state, so the recomposition triggered by a connect picks up the new service
    // instance for the callbacks below.
    val audioRecordService = serviceInstance.value
    val isConnected = timerViewModel.isConnected.collectAsState()
    if (isConnected.value) {
        // Voice recorder view
        Box(
            modifier = Modifier.testTag("compose_voice_recorder_controls"),
            contentAlignment = Alignment.TopStart
        ) {
            // onRecord works in three steps: a paused recorder resumes with toggleTimer(false), a
            // started one pauses with toggleTimer(true), and otherwise recording and the timer
            // both start. onToggleRecord throws IllegalStateException from checkNotNull if no file
            // path is available, for example when the service reference is null.
            RecordControlButtons(
                timerValue = timerValue.value,
                onRecord = {
                    val isPaused = audioRecordService?.isPaused() ?: false
                    val isRecordingStarted = audioRecordService?.isRecordingStarted() ?: false
                    if (isPaused) {
                        audioRecordService?.resumeRecorder()
                        timerViewModel.toggleTimer(false)
                    } else if (isRecordingStarted) {
                        audioRecordService?.pauseRecorder()
                        timerViewModel.toggleTimer(true)
                    } else {
                        audioRecordService?.startRecording()
                        timerViewModel.startTimer()
                    }
                },
                onStop = {
                    timerViewModel.stopTimer()
                    audioRecordService?.stopRecording()
                    audioRecordService?.stopRecorderService()
                    onClose()
                },
                onToggleRecord = {
                    val attachUri = audioRecordService?.getRecordedFilePath()
                    checkNotNull(attachUri)
                    composeViewModel.addVoiceAttachment(attachUri, context)
                    if (subject.isEmpty()) {
                        // Sets the voice-email subject only when the subject was empty at
                        // composition time, so a subject the user typed is kept.
                        coroutineScope.launch {
                            val text = context.resources.getString(R.string.subject_voice_email)
                            composeViewModel.setSubject(text)
                        }
                    }
                    audioRecordService?.stopRecording()
                    audioRecordService?.stopRecorderService()
                    timerViewModel.stopTimer()
                    onClose()
                }
            )
        }
    }
}

@Composable
fun ImageGalleryShow(
    composeViewModel: ComposeViewModel,
    onClose: () -> Unit,
    permissionViewModel: PermissionViewModel,
    imageGalleryLauncher: ActivityResultLauncher<PickVisualMediaRequest>
) {
    val context = LocalContext.current
    // SideEffect runs after the composition is applied, so the picker opens outside composition;
    // onClose follows directly after it.
    SideEffect {
        imageGalleryLauncher.launch(
            PickVisualMediaRequest(
                ActivityResultContracts.PickVisualMedia.ImageAndVideo
            )
        )
        onClose()
    }
}

@SuppressLint("SuspiciousIndentation")
@Composable
fun CameraShow(
    composeViewModel: ComposeViewModel,
    onClose: () -> Unit,
    permissionViewModel: PermissionViewModel,
    onTakePhoto: () -> Unit
) {
    // onTakePhoto is invoked the same way as the gallery launcher above: once the composition is
    // applied, followed by onClose.
    SideEffect {
        onTakePhoto()
        onClose()
    }
}


@Composable
fun DocumentPickerShow(
    documentLauncher: ActivityResultLauncher<Array<String>>,
    onClose: () -> Unit
) {
    SideEffect {
        documentLauncher.launch(arrayOf("*/*"))
        onClose()
    }
}

private val cameraPermission = Manifest.permission.CAMERA

@SuppressLint(
    "PermissionLaunchedDuringComposition",
    "SuspiciousIndentation",
    "CoroutineCreationDuringComposition",
    "StateFlowValueCalledInComposition"
)
@Composable
fun VoiceRecorder(
    composeViewModel: ComposeViewModel,
    timerViewModel: VoiceRecorderViewModel,
    permissionViewModel: PermissionViewModel,
    snackbarHostState: SnackbarHostState,
    onVoiceRecordingClick: () -> Unit
) {
    val permissionGranted = permissionViewModel.recordPermissionGranted

    if (!permissionGranted.value) {
        // Keyed on the state object itself, so the request is not repeated on each recomposition
        // while permission is missing. The value is checked again because it may change before the
        // coroutine runs.
        LaunchedEffect(permissionViewModel.recordPermissionGranted) {
            if (!permissionGranted.value) {
                permissionViewModel.requestPermission(listOf(Manifest.permission.RECORD_AUDIO))
            }
        }
    } else {
        // The remember call sits inside the granted branch, so the flag starts true again whenever
        // this branch leaves and then re-enters composition.
        var isRecordingViewShown by remember { mutableStateOf(true) }
        if (permissionGranted.value && isRecordingViewShown) {
            VoiceRecorderAttachment(
                composeViewModel = composeViewModel,
                timerViewModel = timerViewModel,
                onClose = { isRecordingViewShown = false; onVoiceRecordingClick() },
            )
        }
    }
}

/**
 * The preview body is empty and renders nothing.
 */
@Preview
@Composable
fun FloatingButtonsLayoutPreview() {

}
