/*
 * Builds and registers the route that a push notification opens. pushLoadingRoute packs the
 * message id, folder, account, subject, sender and action into query arguments and URI-encodes the
 * text ones. The destination declares the same names with defaults, reads them into
 * PushOpenParams, shows a loading screen and asks PushOpenViewModel to resolve them. The result
 * chooses between a compose reply, the message view and home, and the loading entry is popped
 * during that navigation.
 */
package lv.inbox.v2.navigation.graph

import android.net.Uri
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.navigation.Screen
import lv.inbox.v2.push.PushLoadingScreen
import lv.inbox.v2.push.PushOpenParams
import lv.inbox.v2.push.PushOpenResult
import lv.inbox.v2.push.PushOpenViewModel

/**
 * Shared by the route builder and the registered pattern, so the two prefixes always match.
 */
private const val PUSH_LOADING = "push_loading"

/** The route that opens a pushed message: the loading screen resolves it, then shows it (or home). */
fun pushLoadingRoute(
    msguid: Long,
    folder: String,
    accountName: String,
    subject: String,
    from: String,
    action: Int,
): String = "$PUSH_LOADING?msguid=$msguid&folder=${Uri.encode(folder)}&account=${Uri.encode(accountName)}" +
    "&subject=${Uri.encode(subject)}&from=${Uri.encode(from)}&action=$action"

fun NavGraphBuilder.addPushLoadingGraph(navController: NavHostController) {
    // Every argument has a default, so a route missing parameters still matches;
    // "push_loading?msguid=5" gives empty text fields and DEFAULT_ACTION.
    composable(
        "$PUSH_LOADING?msguid={msguid}&folder={folder}&account={account}&subject={subject}&from={from}&action={action}",
        arguments = listOf(
            navArgument("msguid") { type = NavType.LongType; defaultValue = -1L },
            navArgument("folder") { type = NavType.StringType; defaultValue = "" },
            navArgument("account") { type = NavType.StringType; defaultValue = "" },
            navArgument("subject") { type = NavType.StringType; defaultValue = "" },
            navArgument("from") { type = NavType.StringType; defaultValue = "" },
            navArgument("action") { type = NavType.IntType; defaultValue = PushOpenViewModel.DEFAULT_ACTION },
        )
    ) { entry ->
        val pushOpenViewModel: PushOpenViewModel = hiltViewModel()
        // Arguments can be null, so each read falls back to the same default declared above.
        val args = entry.arguments
        val params = PushOpenParams(
            msguid = args?.getLong("msguid") ?: -1L,
            folderName = args?.getString("folder") ?: "",
            account = args?.getString("account") ?: "",
            subject = args?.getString("subject") ?: "",
            from = args?.getString("from") ?: "",
            action = args?.getInt("action") ?: PushOpenViewModel.DEFAULT_ACTION,
        )
        // Stays visible while resolve suspends, until the navigation below replaces this entry.
        PushLoadingScreen()
        // If the entry leaves composition before resolve returns, the effect is cancelled and no
        // navigation happens.
        LaunchedEffect(params) {
            // The loading entry leaves the back stack once the message (or home) is shown.
            val route = when (val result = pushOpenViewModel.resolve(params)) {
                is PushOpenResult.OpenMessage -> if (result.action == ComposeAction.REPLY.action) {
                    "compose_message?message=${result.envelopeJson}&action=${result.action}&time=${result.time}"
                } else {
                    "message_view/${result.envelopeJson}"
                }
                // OpenHome goes to the home list route.
                PushOpenResult.OpenHome -> Screen.HomeListScreen.route
            }
            navController.navigate(route) {
                // Inclusive pop removes the loading entry, so Back from the opened screen skips
                // it.
                popUpTo(entry.destination.id) { inclusive = true }
            }
        }
    }
}
