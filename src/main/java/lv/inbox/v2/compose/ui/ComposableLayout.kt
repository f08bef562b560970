/*
 * Builds the compose screen around remembered boolean flags. A button, menu item or sheet choice
 * sets a flag, and a LaunchedEffect or a conditional composable reacts to it and clears it when
 * done. The settings and permission view models' StateFlows are collected as state; they drive the
 * contact sync check, the wait for the contacts permission and the camera branch. Action objects
 * built once with remember capture these flags, the snackbar host and the coroutine scope. The
 * oversize and empty-subject flags go to both the top menu's send and BottomBarContent and show
 * snackbars here, and back opens a save-or-discard dialog.
 */
package lv.inbox.v2.compose.ui

import android.Manifest
import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import lv.inbox.mailapp.R
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.data.VoiceRecorderViewModel
import lv.inbox.v2.compose.ui.attachment.AttachmentSheetDialog
import lv.inbox.v2.compose.ui.attachment.CameraShow
import lv.inbox.v2.compose.ui.attachment.DocumentPickerShow
import lv.inbox.v2.compose.ui.attachment.ImageGalleryShow
import lv.inbox.v2.compose.ui.attachment.VoiceRecorder
import lv.inbox.v2.compose.ui.menu.ComposableMenu
import lv.inbox.v2.filepicker.data.PickerType
import lv.inbox.v2.settings.SettingsViewModel

/**
 * The compose screen: the top menu, the sender, recipient, subject, attachment and body fields, the
 * bottom bar, the attachment sheet and pickers, the voice recorder, the snackbars (attachments too
 * large, empty subject, contact sync) and the dialog that asks whether to keep a draft on back.
 */
@Composable
fun ComposableLayout(
    composeViewModel: ComposeViewModel,
    voiceRecorderViewModel: VoiceRecorderViewModel,
    permissionViewModel: PermissionViewModel,
    sendPickMultipleMedia: ActivityResultLauncher<PickVisualMediaRequest>?,
    pickMultipleMediaLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
    takePhoto: () -> Unit,
    sendLauncher: ActivityResultLauncher<Array<String>>,
    navController: NavController,
    onBack: () -> Unit,
) {
    // Read during composition and captured by the remembered actions below; remember without keys
    // keeps the objects built on the first composition.
    val context = LocalContext.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Snackbar and send coroutines launched in this scope end when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // One host serves every snackbar on the screen; showSnackbar suspends until the snackbar is
    // dismissed or its action is tapped.
    val snackbarHostState = remember { SnackbarHostState() }
    val settingsViewModel: SettingsViewModel = hiltViewModel()

    // Each flag is Compose state, so setting it from a callback recomposes the screen and opens or
    // closes the matching part.
    val onBackPressDialogShow = remember { mutableStateOf(false) }
    val showExtendedContact = remember { mutableStateOf(false) }
    // The four picker flags stay true while their picker or recorder is shown, and each is cleared
    // by that part's close callback.
    val onCameraClick = remember { mutableStateOf(false) }
    val onImageGalleryClick = remember { mutableStateOf(false) }
    val onDocumentClick = remember { mutableStateOf(false) }
    val onVoiceRecordingClick = remember { mutableStateOf(false) }
    // Read here only by the effect that turns it into showAttachmentPicker.
    val checkStoragePermission = remember { mutableStateOf(false) }
    val showAttachmentPicker = remember { mutableStateOf(false) }
    val exceedSizeShow = remember { mutableStateOf(false) }
    val emptySubject = remember { mutableStateOf(false) }
    // This flag and sendMutex go only to the top menu's send; BottomBarContent does not receive
    // them.
    val isSending = remember { mutableStateOf(false) }
    // Set through ContactSyncAllowAction; while it is true, a contacts grant turns sync on.
    val waitingForPermission = remember { mutableStateOf(false) }
    val permissionAlreadyRequested = remember { mutableStateOf(false) }
    val sendMutex = remember { Mutex() }

    // collectAsState turns each StateFlow into state, so reading value recomposes when it changes.
    val isContactSyncOn = settingsViewModel.isContactSyncIsON.collectAsState()
    val lastShown = settingsViewModel.contactSyncSheetLastShown.collectAsState()
    val contactsGranted = permissionViewModel.contactPermissionGranted.collectAsState()
    val cameraGranted = permissionViewModel.cameraPermissionGranted.collectAsState()

    val showSyncingContactsSnack = remember {
        ShowSyncingContactsSnackAction(coroutineScope, context, snackbarHostState)
    }
    // context as? Activity yields null when the composition's context is not an Activity itself,
    // such as a ContextWrapper.
    val contactSyncAllow = remember {
        ContactSyncAllowAction(
            settingsViewModel, showSyncingContactsSnack, context as? Activity, permissionViewModel,
            contactsGranted, waitingForPermission, permissionAlreadyRequested, context
        )
    }
    // Built on contactSyncAllow, which itself holds showSyncingContactsSnack, so the three actions
    // form one chain.
    val showContactSyncSnackbar = remember {
        ShowContactSyncSnackbarAction(snackbarHostState, coroutineScope, context, contactSyncAllow)
    }

    // Back goes through the same dialog as the menu's back arrow.
    BackHandler { onBackPressDialogShow.value = true }

    // Keyed on Unit, so navigation events are collected once for the whole time the screen is
    // shown, and collection stops with the composition.
    LaunchedEffect(Unit) {
        composeViewModel.navEvents.collect(ComposableLayoutNavEventCollector(navController, keyboard))
    }

    // Contacts for autocomplete once sync is known to be on, or an invitation to turn it on.
    LaunchedEffect(isContactSyncOn.value) {
        // Changing the sync setting cancels the running check and starts a new one with the new
        // value.
        checkContactSync(showContactSyncSnackbar, settingsViewModel, isContactSyncOn, contactsGranted, composeViewModel, lastShown)
    }

    // Sync waits for the contacts permission it asked for.
    LaunchedEffect(contactsGranted.value) {
        // Both must hold: a permission that was already granted, without this screen waiting for
        // it, does not turn sync on here.
        if (contactsGranted.value && waitingForPermission.value) {
            enableContactSync(settingsViewModel, showSyncingContactsSnack, waitingForPermission)
        }
    }

    LaunchedEffect(checkStoragePermission.value) {
        if (checkStoragePermission.value) {
            // Reset first, so the key goes back to false and the next true is a fresh change that
            // reruns the effect; the run for false does nothing.
            checkStoragePermission.value = false
            showAttachmentPicker.value = true
        }
    }

    LaunchedEffect(exceedSizeShow.value) {
        if (exceedSizeShow.value) {
            // Dismissing the current snackbar lets this one show at once rather than wait behind
            // it.
            snackbarHostState.currentSnackbarData?.dismiss()
            snackbarHostState.showSnackbar(context.getString(R.string.message_too_large), withDismissAction = true)
            // Cleared only after the snackbar goes away; a second oversize while it shows leaves
            // the value true, so it is not shown again.
            exceedSizeShow.value = false
        }
    }

    // Both hold emptySubject; the snackbar result below picks which one runs.
    val sendAnyway = remember { ComposableLayoutSend(composeViewModel, context, emptySubject, navController) }
    val emptySubjectReset = remember { EmptySubjectReset(emptySubject) }
    LaunchedEffect(emptySubject.value) {
        if (emptySubject.value) {
            snackbarHostState.currentSnackbarData?.dismiss()
            // With the long duration, the result is ActionPerformed only when the user taps Send;
            // timeout, swipe or a dismiss call give Dismissed.
            val result = snackbarHostState.showSnackbar(
                message = context.getString(R.string.sure_to_send_with_empty_subject),
                actionLabel = context.getString(R.string.send),
                duration = SnackbarDuration.Long
            )
            // For example, if the oversize effect dismisses this snackbar to show its own, the
            // result is Dismissed, so emptySubjectReset runs and nothing is sent from here.
            if (result == SnackbarResult.ActionPerformed) sendAnyway() else emptySubjectReset()
        }
    }

    // The top menu's attachment item closes the voice recorder before toggling the sheet, and
    // BottomBarContent is built and invoked at once on each composition of the bar.
    Scaffold(
        modifier = Modifier.testTag("compose_screen"),
        topBar = {
            ComposableMenu(
                onBackClick = { onBackPressDialogShow.value = true },
                onAttachmentClick = {
                    onVoiceRecordingClick.value = false
                    showAttachmentPicker.value = !showAttachmentPicker.value
                },
                onSendClick = {
                    coroutineScope.launch {
                        // The oversize and empty-subject callbacks set the flags watched by the
                        // snackbar effects above.
                        sendFromBottomBar(
                            sendMutex, context, composeViewModel,
                            { exceedSizeShow.value = true }, { emptySubject.value = true },
                            navController, isSending
                        )
                    }
                }
            )
        },
        bottomBar = {
            BottomBarContent(
                composeViewModel, navController, onCameraClick, onImageGalleryClick, onDocumentClick,
                onVoiceRecordingClick, checkStoragePermission, showAttachmentPicker, exceedSizeShow, emptySubject
            )()
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            // onRequestContactSyncSheet builds a new ContactSyncSnackbarAction around the
            // remembered showContactSyncSnackbar on each call and runs it.
            ComposableLayoutContent(
                composeViewModel = composeViewModel,
                permissionViewModel = permissionViewModel,
                onRequestContactSyncSheet = { ContactSyncSnackbarAction(showContactSyncSnackbar)() },
                onBackPressDialogShow = onBackPressDialogShow,
                showExtendedContact = showExtendedContact,
                isContactSyncOn = isContactSyncOn
            )
            if (showAttachmentPicker.value) {
                // Each choice closes the sheet before raising one picker flag; images and videos
                // both open the gallery picker.
                AttachmentSheetDialog(
                    clickedType = { type ->
                        showAttachmentPicker.value = false
                        when (type) {
                            PickerType.Camera -> CameraClickSetTrue(onCameraClick)()
                            PickerType.ImageGallery, PickerType.Video -> onImageGalleryClick.value = true
                            PickerType.Document -> onDocumentClick.value = true
                            PickerType.VoiceRecorder -> onVoiceRecordingClick.value = true
                        }
                    }
                )
            }
            if (onVoiceRecordingClick.value) {
                // Inside the if, this effect runs each time the recorder opens, not on every
                // recomposition.
                LaunchedEffect(Unit) { logVoiceRecorderOpen(context) }
                VoiceRecorder(
                    composeViewModel = composeViewModel,
                    timerViewModel = voiceRecorderViewModel,
                    permissionViewModel = permissionViewModel,
                    snackbarHostState = snackbarHostState,
                    onVoiceRecordingClick = VoiceRecordingHide(onVoiceRecordingClick)
                )
            }
        }
    }

    // While onCameraClick stays true, a grant arriving through cameraGranted switches this branch
    // from the request effect to CameraShow.
    if (onCameraClick.value) {
        if (cameraGranted.value) {
            CameraShow(composeViewModel, { onCameraClick.value = false }, permissionViewModel, takePhoto)
        } else {
            LaunchedEffect(Unit) {
                permissionViewModel.requestPermission(listOf(Manifest.permission.CAMERA))
                // Asked once; a later tap asks again.
                if (!cameraGranted.value) onCameraClick.value = false
            }
        }
    }
    // The optional sendPickMultipleMedia launcher is used when the caller passes one; otherwise
    // pickMultipleMediaLauncher is used.
    if (onImageGalleryClick.value) {
        ImageGalleryShow(
            composeViewModel, { onImageGalleryClick.value = false }, permissionViewModel,
            sendPickMultipleMedia ?: pickMultipleMediaLauncher
        )
    }
    // DocumentPickerShow gets sendLauncher and lowers the flag through its close callback.
    if (onDocumentClick.value) {
        DocumentPickerShow(sendLauncher) { onDocumentClick.value = false }
    }

    if (onBackPressDialogShow.value) {
        // remember inside this if is forgotten when the dialog closes, so both actions are rebuilt
        // each time it opens.
        val saveDraft = remember {
            ComposableLayoutBackPressAction(composeViewModel, context, onBack, exceedSizeShow, onBackPressDialogShow)
        }
        val discard = remember {
            ComposableLayoutOutOfComposeAction(keyboard, composeViewModel, navController, onBackPressDialogShow)
        }
        // Tapping outside or pressing back only closes the dialog and keeps the message open.
        AlertDialog(
            modifier = Modifier.testTag("compose_back_dialog"),
            onDismissRequest = { onBackPressDialogShow.value = false },
            text = { Text(stringResource(R.string.discard_message)) },
            confirmButton = {
                TextButton(modifier = Modifier.testTag("compose_back_save_draft"), onClick = saveDraft) {
                    Text(stringResource(R.string.save_draft))
                }
            },
            dismissButton = {
                TextButton(modifier = Modifier.testTag("compose_back_discard"), onClick = discard) {
                    Text(stringResource(R.string.discard))
                }
            }
        )
    }
}
