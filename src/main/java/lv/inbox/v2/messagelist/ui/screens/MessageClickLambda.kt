/*
 * Builds the click handler that turns a tapped envelope into a navigation route chosen by the
 * active folder name.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.net.Uri
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.google.gson.Gson
import java.net.URLEncoder
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Opens a clicked message: drafts go to the composer, outbox messages are ignored,
 * everything else opens the message view.
 */
internal fun messageClick(
    commitAndDismissSnackbar: () -> Unit,
    navController: NavController,
    activeFolderName: State<String>,
): (EnvelopeModel) -> Unit = { message ->
    commitAndDismissSnackbar()
    if (activeFolderName.value != "INBOX/outbox") {
        // Drafts reopen in the composer, identified by time, folder and msguid in the query
        // string.
        if (activeFolderName.value == "INBOX/draft") {
            // URLEncoder turns spaces into "+", so they are rewritten as "%20"; for example "12
            // May" becomes "12+May" and then "12%20May".
            val time = URLEncoder.encode(message.recievedDateTime, "UTF-8").replace("+", "%20")
            val folder = URLEncoder.encode(message.folder, "UTF-8").replace("+", "%20")
            val action = ComposeAction.CONTINUE_FROM_DRAFT.action
            navController.navigate(
                "compose_message?action=" + action + "&time=" + time + "&folder=" + folder + "&msguid=" +
                    message.msguid
            )
        } else {
            // The whole envelope travels as JSON inside a path segment, so Uri.encode escapes
            // slashes and braces that would otherwise split the route.
            val json = Uri.encode(Gson().toJson(message))
            navController.navigate("message_view/" + json) {
                // Keeps a second copy of the destination from stacking when it is already on top.
                launchSingleTop = true
            }
        }
    }
}
