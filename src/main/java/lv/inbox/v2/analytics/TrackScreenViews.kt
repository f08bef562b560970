package lv.inbox.v2.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.os.bundleOf
import androidx.navigation.NavController

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

import lv.inbox.v2.SetGemius

/** The screen name of a route: the route without its arguments ("message_view/{envelopeJson}" -> "message_view"). */
internal fun screenNameOf(route: String): String = route.substringBefore('?').substringBefore('/')

/** Logs a Firebase screen_view for the screen name, as the screens that log their own views do. */
internal fun logScreenView(screenName: String) {
    Firebase.analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(
        FirebaseAnalytics.Param.SCREEN_NAME to screenName,
        FirebaseAnalytics.Param.SCREEN_CLASS to screenName
    ))
}

/** Reports every destination the NavController reaches to Firebase Analytics. */
@Composable
fun TrackScreenViews(navController: NavController) {
    DisposableEffect(navController) {
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            destination.route?.let { logScreenView(screenNameOf(it)) }
        }
        navController.addOnDestinationChangedListener(listener)
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }
}

/** Sends a Gemius full page view for every destination the NavController reaches. */
@Composable
fun TrackGemiusScreenViews(navController: NavController) {
    val context = LocalContext.current
    DisposableEffect(navController) {
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            destination.route?.let { SetGemius(context, screenNameOf(it)) }
        }
        navController.addOnDestinationChangedListener(listener)
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }
}

/** Reports a screen shown without a NavController (the settings' own routes) to Firebase and Gemius. */
@Composable
fun TrackScreenView(screenName: String) {
    val context = LocalContext.current
    LaunchedEffect(screenName) {
        logScreenView(screenName)
        SetGemius(context, screenName)
    }
}
