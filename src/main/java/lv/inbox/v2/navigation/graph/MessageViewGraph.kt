/*
 * Registers the message-view destination, which rebuilds an envelope from a JSON route argument
 * and shows it in MessageViewScreen. The passed-in view models are wired to the screen's
 * callbacks. Delete runs through the envelope list view model. Reply, reply-all and forward first
 * set a flag on the message, then navigate to the compose route with encoded query parameters.
 * Label taps toggle a label flag, and a sender tap starts a search. A local state flag shows the
 * subscription dialog when Play Services is present; otherwise a browser intent is opened instead.
 */
package lv.inbox.v2.navigation.graph

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.ui.MessageViewScreen
import lv.inbox.v2.messagelist.banner.MessageListBannerViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.Envelope.Companion.flagmaps
import lv.inbox.v2.messagelist.model.Envelope.Companion.isFlagContains
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.subscription.PurchaseViewModel
import lv.inbox.v2.subscription.SubscriptionDialog
import lv.inbox.v2.sync.envelopes.SyncAction
import lv.inbox.v2.userdata.data.UserDataViewModel
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * StateFlow values are read directly during composition in the remember blocks below, so they are
 * snapshots taken once, not observed streams.
 */
@SuppressLint("StateFlowValueCalledInComposition", "SuspiciousIndentation")
fun NavGraphBuilder.addMessageViewGraph(
    navController: NavHostController,
    envelopeViewModel: EnvelopeListViewModel,
    folderViewModel: FolderViewModel,
    settingsViewModel: SettingsViewModel,
    themeMode: String,
    coroutineScope: CoroutineScope,
    userDataViewModel: UserDataViewModel,
    labelsViewModel: LabelsViewModel,
    messageListBannerViewModel: MessageListBannerViewModel,
) {
    // The route carries the whole envelope as a JSON path segment, so callers must URL-encode it
    // before navigating here.
    composable(
        "message_view/{envelopeJson}",
        arguments = listOf(
            navArgument("envelopeJson") {
                type = NavType.StringType
            }
        )
    ) { backStackEntry ->

        val context = LocalContext.current
        // hiltViewModel() scopes this view model to the current back stack entry, so each opened
        // message gets its own instance.
        val messageViewModel: MessageViewModel = hiltViewModel()

        // Keyed on Unit, so the banner URL is fetched once each time this entry enters
        // composition, off the main thread.
        LaunchedEffect(Unit) {
            withContext(Dispatchers.IO) {
                messageListBannerViewModel.getFullBannerUrl("app_mquota")
            }
        }

        val envelopeJson = backStackEntry.arguments?.getString("envelopeJson")

        // Parsing is redone only when the raw argument changes; if it is null, blank or
        // unparseable, the composable returns early and renders nothing.
        val selectedEnvelope = remember(envelopeJson) {
            parseEnvelopeArgument(envelopeJson)
        } ?: return@composable

        // Reads the list state once when the effect starts; while a search is active, the active
        // folder and loaded envelopes are left untouched.
        LaunchedEffect(selectedEnvelope.folder) {
            val listState = envelopeViewModel.envelopeListState.value
            if (!listState.isSearching) {
                folderViewModel.setActiveFolder(selectedEnvelope.folder)
                envelopeViewModel.ensureEnvelopesLoaded(selectedEnvelope.folder)
            }
        }

        // Keyed on msguid, so a recomposition with a new envelope object for the same message
        // keeps the first instance.
        val selectedEnvelopeModel = remember(selectedEnvelope.msguid) {
            selectedEnvelope
        }

        // Runs when this destination leaves composition, clearing the seen markers the list view
        // model holds.
        DisposableEffect(Unit) {
            onDispose {
                envelopeViewModel.clearMarkedSeen()
            }
        }

        // Set by the subscription click callback and read at the bottom of this block to show or
        // hide the dialog.
        val isSubscriptionNeeds = remember {
            mutableStateOf(false)
        }

        // Without a key, language and image settings are captured once; changes made while this
        // screen stays composed are not picked up.
        val lang = remember {
            settingsViewModel.getLanguage.value
        }

        val getIsShowImages = remember {
            settingsViewModel.isShowImages.value
        }

        MessageViewScreen(
            selectedEnvelopeModel,
            labelsViewModel,
            messageListBannerViewModel,
            onSubscriptionDialogClick = {
                val availability = GoogleApiAvailability.getInstance()
                if (availability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    isSubscriptionNeeds.value = true
                } else {
                    try {
                        // Fallback for devices without Play Services, where the purchase dialog
                        // cannot be used.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://billing.mailservice.example/premium/mail"))
                        // Starting an activity from a non-Activity context without
                        // FLAG_ACTIVITY_NEW_TASK throws, so the flag is added only in that case.
                        if (context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // Also catches the case where no installed app can handle the view intent,
                        // so the click does nothing instead of crashing.
                        Log.e("MessageViewGraph", "Failed to open subscription URL", e)
                    }
                }
            },
            lang,
            getIsShowImages,
            envelopeViewModel,
            messageViewModel,
            folderViewModel,
            navController,
            {
                // The injected scope is not tied to this composable, so the delete call is not
                // cancelled if the screen is popped. The server sync is requested with a 5000 ms
                // deferral.
                coroutineScope.launch {
                    envelopeViewModel.onMessagesListActionClick(
                        msgUids = listOf(it.msguid),
                        context = context,
                        syncAction = SyncAction.ACTION_DELETE,
                        folderName = it.folder,
                        deferServerSyncMs = 5000L
                    )
                }
            },
            { message ->
                envelopeViewModel.onMessageFlagChange(
                    msgUidList = listOf(message.msguid.toLong()),
                    flag = 8,
                    newFlagValue = true,
                    folderName = message.folder
                )
                // No time zone is set, so the formatter uses the device default. Colons in the
                // formatted time become %3A after URL encoding.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                val time =
                    URLEncoder.encode(sdf.format(Date(message.receivedDateTime)), "UTF-8").replace(
                        "+",
                        "%20"
                    )
                // URLEncoder encodes spaces as "+", so "Sent Items" becomes "Sent+Items" and then
                // "Sent%20Items" after the replace, matching path-style decoding.
                val folderValue =
                    URLEncoder.encode(message.folder, "UTF-8").replace("+", "%20")
                // Only the action differs from the reply-all and forward callbacks; time, folder
                // and msguid are built the same way.
                val action = ComposeAction.REPLY.action
                navController.navigate(
                    route = "compose_message?action=$action&time=$time&folder=$folderValue&msguid=${message.msguid}"
                )
            },
            { message ->

                envelopeViewModel.onMessageFlagChange(
                    msgUidList = listOf(message.msguid.toLong()),
                    flag = 8,
                    newFlagValue = true,
                    folderName = message.folder
                )

                val sdf = SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    Locale.ENGLISH
                )
                val time =
                    URLEncoder.encode(sdf.format(Date(message.receivedDateTime)), "UTF-8").replace(
                        "+",
                        "%20"
                    )
                val folderValue =
                    URLEncoder.encode(message.folder, "UTF-8").replace("+", "%20")
                // Identical to reply except for the action value passed to the compose route.
                val action = ComposeAction.REPLY_ALL.action
                navController.navigate(
                    route = "compose_message?action=$action&time=$time&folder=$folderValue&msguid=${message.msguid}"
                )
            },
            themeMode = themeMode,
            { message ->
                envelopeViewModel.onMessageFlagChange(
                    msgUidList = listOf(message.msguid.toLong()),
                    flag = 16,
                    newFlagValue = true,
                    folderName = message.folder
                )
                // Forward sets flag 16 instead of the flag 8 used by both reply variants.
                val sdf = SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    Locale.ENGLISH
                )
                var time: String =
                    URLEncoder.encode(sdf.format(Date(message.receivedDateTime)), "UTF-8").replace(
                        "+",
                        "%20"
                    )
                var folderValue = URLEncoder.encode(message.folder, "UTF-8").replace("+", "%20")
                val action = ComposeAction.FORWARD.action
                navController.navigate(
                    route = "compose_message?action=$action&time=$time&folder=$folderValue&msguid=${message.msguid}"
                )
            },
            { message, label ->
                flagmaps["LABEL${label._id}"]?.let {
                    // Only labels with an entry in flagmaps are handled. The new value is the
                    // inverse of the current bit, so each tap toggles the label.
                    envelopeViewModel.onMessageFlagChange(
                        msgUidList = listOf(message.msguid),
                        flag = it,
                        newFlagValue = !Envelope.isFlagContains(message.flags, it),
                        folderName = message.folder
                    )
                }

            },
            {
                // The whole object is sent as JSON in the route, encoded the same way as the reply
                // parameters. message and action are left out (their defaults).
                val emailJson = URLEncoder
                    .encode(Gson().toJson(it), "UTF-8")
                    .replace("+", "%20")
                // Only the email parameter is set, so the compose destination falls back to its
                // defaults for every other argument.
                navController.navigate(
                    route = "compose_message?email=$emailJson"
                )
            },
            {
                // The query is set before popping, so the previous screen finds it already applied
                // when it returns.
                envelopeViewModel.setQuery(it.address)
                navController.popBackStack()
            }
        )

        if (isSubscriptionNeeds.value) {
            // Created only while the dialog is shown. Dismissing the dialog hides it and reloads
            // user data, so a completed purchase can be reflected.
            val purchaseViewModel: PurchaseViewModel = hiltViewModel()
            SubscriptionDialog(
                purchaseViewModel,
                onDialogDismiss = {
                    isSubscriptionNeeds.value = false
                    userDataViewModel.getUserDataFromLogin(context)
                }
            )
        }

    }
}

// Falls back to the URI-decoded argument when the raw value does not parse.
private fun parseEnvelopeArgument(envelopeJson: String?): EnvelopeModel? {
    // Null or blank input returns null right away, which makes the caller skip rendering.
    if (envelopeJson.isNullOrBlank()) return null
    // Either attempt fails through runCatching when Gson throws. The elvis operator also moves on
    // when Gson returns null.
    return runCatching {
        Gson().fromJson(envelopeJson, EnvelopeModel::class.java)
    }.getOrNull() ?: runCatching {
        Gson().fromJson(Uri.decode(envelopeJson), EnvelopeModel::class.java)
    }.getOrNull()
}
