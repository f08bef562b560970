/*
 * Registers the navigation destination for the message composer, used for new mail, replies and
 * forwards, drafts and shared content. Route arguments are read in the composable body, and a JSON
 * envelope in the message argument fills in a missing folder and uid. Each argument is handed to
 * ComposeViewModel in a LaunchedEffect keyed on that argument, so the work runs again only when
 * the argument changes. A stored message is loaded through MessageViewModel and passed to the
 * composer once. Media, document and camera launchers are built here and given to
 * ComposableLayout.
 */
package lv.inbox.v2.navigation.graph

import android.annotation.SuppressLint
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.NavType
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.PermissionViewModel
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.compose.data.ComposeViewModel
import lv.inbox.v2.compose.data.VoiceRecorderViewModel
import lv.inbox.v2.compose.data.linkifyUrls
import lv.inbox.v2.compose.ui.ComposableLayout
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.message.data.MessageCacheKey
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListEvents
import java.io.File

/**
 * Compose and Edit (Draft) message screen.
 */
@SuppressLint("CoroutineCreationDuringComposition")
fun NavGraphBuilder.addComposeMessageGraph(
    navController: NavHostController,
    themeMode: String,
    permissionViewModel: PermissionViewModel,
    envelopeViewModel: EnvelopeListViewModel,
    folderViewModel: FolderViewModel,
) {
    // Every route argument is an optional query parameter. Nullable strings default to null, and
    // action and msguid default to -1, which the code below treats as absent. The attachment
    // arguments set no type and are read with getString.
    composable(
        "compose_message?message={message}&action={action}&time={time}&email={email}&attachment={attachment}&attachments={attachments}&folder={folder}&msguid={msguid}&shareText={shareText}&shareSubject={shareSubject}",
        arguments = listOf(
            navArgument("message") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("time") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("action") { type = NavType.IntType; defaultValue = -1 },
            navArgument("email") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("attachment") { nullable = true },
            navArgument("attachments") { nullable = true },
            navArgument("folder") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("msguid") { type = NavType.LongType; defaultValue = -1L },
            navArgument("shareText") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("shareSubject") { type = NavType.StringType; nullable = true; defaultValue = null },
        ),
    ) { backStackEntry ->
        val currentEntry = navController.previousBackStackEntry
        // The compose screen sets the flag on the entry beneath it as it leaves; it lives in that
        // entry's saved state. Without an entry beneath (compose as the root) it stays false. A
        // new compose screen starts it at false, as the flag of an earlier one may still stand.
        val returnedFromCompose by remember(currentEntry) {
            currentEntry?.savedStateHandle?.set("returned_from_compose", false)
            // getStateFlow follows the saved-state key, so a later set of the flag reaches
            // collectAsState here. The fallback flow for a root compose screen never changes.
            currentEntry?.savedStateHandle?.getStateFlow("returned_from_compose", false) ?: MutableStateFlow(false)
        }.collectAsState()

        // hiltViewModel inside a composable destination is scoped to this back stack entry, so
        // each compose screen gets its own view models.
        val composeViewModel = hiltViewModel<ComposeViewModel>()
        val messageViewModel = hiltViewModel<MessageViewModel>()
        val voiceRecorderViewModel = hiltViewModel<VoiceRecorderViewModel>()

        // The effect is keyed on the flag's value, so it runs only when the value changes. Setting
        // the flag back to false lets the next true count as a change again.
        LaunchedEffect(returnedFromCompose) {
            if (returnedFromCompose) {
                composeViewModel.setIsOutOfComposeView(true)
                currentEntry?.savedStateHandle?.set("returned_from_compose", false)
            }
        }

        val message = backStackEntry.arguments?.getString("message")
        // The -1 fallback applies only when arguments are null; otherwise the declared default
        // already supplies -1.
        val action = backStackEntry.arguments?.getInt("action") ?: -1
        val time = backStackEntry.arguments?.getString("time")
        val email = backStackEntry.arguments?.getString("email")
        // These are vars so that values from the envelope JSON can fill them in. They are read
        // again from the arguments on every recomposition.
        var folder = backStackEntry.arguments?.getString("folder")
        var msguid = backStackEntry.arguments?.getLong("msguid") ?: -1L
        val context = LocalContext.current

        // The JSON is parsed once per message string. Malformed JSON gives null instead of
        // throwing.
        val envelopeModelData = remember(message) {
            if (message != null) {
                try { Gson().fromJson(message, EnvelopeModel::class.java) } catch (e: Exception) { null }
            } else null
        }

        // Route values win over the envelope. For example, with msguid absent (-1) and an envelope
        // msguid of 42, msguid becomes 42; with no envelope it stays -1.
        if (folder == null) folder = envelopeModelData?.folder
        if (msguid <= 0) msguid = envelopeModelData?.msguid ?: -1L

        val attachmentUri = backStackEntry.arguments?.getString("attachment")?.let { Uri.parse(it) }
        val attachmentsRaw = backStackEntry.arguments?.getString("attachments")
        val attachmentUris = attachmentsRaw?.split(",")?.mapNotNull { runCatching { Uri.parse(it) }.getOrNull() }

        val shareText = backStackEntry.arguments?.getString("shareText")
        val shareSubject = backStackEntry.arguments?.getString("shareSubject")

        LaunchedEffect(Unit) {
            // The draft action is stored on the view model before the alias is initialised.
            if (action == ComposeAction.CONTINUE_FROM_DRAFT.action) {
                composeViewModel._composeAction.value = ComposeAction.CONTINUE_FROM_DRAFT.action
            }
            composeViewModel.initAlias()
        }

        LaunchedEffect(folder, msguid) {
            // The message is loaded only with a folder and a positive uid. A flag change for that
            // uid is requested only when the envelope's flags show it as unseen.
            if (folder != null && msguid > 0) {
                messageViewModel.getMessage(folder!!, msguid)
                if (envelopeModelData != null && Envelope.isUnseen(envelopeModelData.flags)) {
                    envelopeViewModel.onMessageFlagChange(listOf(envelopeModelData.msguid), 2, true, envelopeModelData.folder)
                }
            }
        }

        val messageStates by messageViewModel.messageState.collectAsState()
        // The message is looked up in the view model's cache by folder and uid, and it stays null
        // until loading finishes.
        val messageState: Message? = if (folder != null && msguid > 0) messageStates[MessageCacheKey(folder!!, msguid)] else null

        // This guard is remembered across recompositions, so setMessage runs only once even if
        // messageState later emits a new value.
        var isMessageSet by remember { mutableStateOf(false) }

        // Queue shared attachment URIs.
        LaunchedEffect(attachmentUris, attachmentUri) {
            // The plural list takes precedence: when both arguments are present, the single
            // attachment is ignored.
            val list = attachmentUris ?: attachmentUri?.let { listOf(it) }
            if (list != null) composeViewModel.prepareMultipleShare(list, context)
        }

        LaunchedEffect(messageState, time) {
            // Without a time argument, a loaded message is never passed to the composer.
            if (!isMessageSet && messageState != null && time != null) {
                isMessageSet = true
                composeViewModel.setMessage(messageState, time, context, action)
            }
        }

        LaunchedEffect(email) {
            email?.let { raw ->
                val decoded = Uri.decode(raw)
                // The mailto check uses the decoded text, while the JSON parse below uses the raw
                // argument. If parsing fails, the recipient is left unset.
                if (decoded.startsWith("mailto:", ignoreCase = true)) {
                    composeViewModel.prepareMailTo(Uri.parse(decoded))
                } else {
                    val address = try {
                        Gson().fromJson(raw, EmailAddress::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (address != null) {
                        composeViewModel.setToEmail(address)
                    }
                }
            }
        }

        LaunchedEffect(shareText, shareSubject) {
            if (shareText != null) {
                // Shared text becomes the initial body with its URLs linkified.
                composeViewModel._initialBodyText.value = linkifyUrls(shareText)
            }
            if (shareSubject != null) {
                composeViewModel.setSubject(shareSubject)
            }
        }

        // The media picker allows at most 100 items, and its result is passed on even when empty.
        // The document launcher below ignores an empty result.
        val pickMultipleMediaLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickMultipleVisualMedia(100),
            onResult = { uris -> composeViewModel.onFilePathsListChange(uris, context) },
        )
        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.OpenMultipleDocuments(),
            onResult = { uris -> if (uris.isNotEmpty()) composeViewModel.onFilePathsListChange(uris, context) },
        )

        // The photo URI is held until the camera returns and then cleared whether or not a picture
        // was saved. A cancelled capture adds nothing.
        var photoUri by remember { mutableStateOf<Uri?>(null) }
        val cameraLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.TakePicture()
        ) { isSaved ->
            if (isSaved) photoUri?.let { composeViewModel.onFilePathsListChange(listOf(it), context) }
            photoUri = null
        }
        // Each capture gets a uniquely named file in the cache directory. The URI comes from the
        // FileProvider whose authority is the package name plus ".fileprovider".
        val takePhoto = {
            val file = File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            photoUri = uri
            cameraLauncher.launch(uri)
        }

        JetPackComposeTheme(themeMode) {
            ComposableLayout(
                composeViewModel = composeViewModel,
                voiceRecorderViewModel = voiceRecorderViewModel,
                permissionViewModel = permissionViewModel,
                sendPickMultipleMedia = null,
                pickMultipleMediaLauncher = pickMultipleMediaLauncher,
                takePhoto = takePhoto,
                sendLauncher = launcher,
                navController = navController,
                onBack = {
                    // Refresh the draft folder shortly after leaving a draft.
                    if (folder == "INBOX/draft") {
                        // The scope is not tied to the composition, so the refresh still runs
                        // after the screen has gone. The 2000 ms delay comes before refreshing the
                        // captured folder.
                        CoroutineScope(Dispatchers.IO).launch {
                            delay(2000)
                            envelopeViewModel.onTriggerEnvelopeEvents(EnvelopeListEvents.refresh, folder)
                        }
                    }
                },
            )
        }
    }
}
