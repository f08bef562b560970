/*
 * Renders a welcome page that explains contact syncing and offers Allow and Cancel buttons. Cancel
 * goes straight to the caller. Allow only sets a remembered flag, and an effect keyed on that flag
 * shows a snackbar. The snackbar's action opens this app's system details screen through the
 * Activity.appSettings extension. Scrolling content sits above the buttons, with four feature
 * lines drawn by a private bullet helper. The flag is reset after each snackbar ends, so a later
 * tap can show it again.
 */
package lv.inbox.v2.welcome.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.v2.welcome.data.LottieIntro

@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun AllowingContactsPage(
    onCancelClick: () -> Unit,
    onPositiveClick: () -> Unit,
) {
    // This flag is the only link between the Allow button and the snackbar effect. It must return
    // to false after each snackbar, because setting true while it is already true does not restart
    // an effect keyed on it.
    val snackbarVisible = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // This cast requires the composition to be hosted directly by a ComponentActivity; any other
    // context type makes it throw ClassCastException.
    val activity = LocalContext.current as ComponentActivity
    // Both strings are resolved during composition because stringResource is composable and cannot
    // be called inside the effect's coroutine.
    val settings = stringResource(id = R.string.settings)
    val permissionAccess = stringResource(id = R.string.permission_access)
    // Shows the permission snackbar whenever the flag turns on
    LaunchedEffect(snackbarVisible.value) {
        // The effect also reruns when the flag drops back to false, and this early return keeps
        // that rerun from showing a second snackbar.
        if (!snackbarVisible.value) return@LaunchedEffect
        // showSnackbar suspends until the snackbar times out, is dismissed, or has its action
        // tapped, then returns which of these happened.
        val result = snackbarHostState.showSnackbar(
            message = permissionAccess,
            actionLabel = settings,
            duration = SnackbarDuration.Short
        )
        when (result) {
            SnackbarResult.ActionPerformed -> {
                // Sends the user to this package's system settings page to grant access there.
                // appSettings already sets the new-task flag on the intent.
                activity.startActivity(activity.appSettings())
                snackbarVisible.value = false
            }
            SnackbarResult.Dismissed -> {
                snackbarVisible.value = false
            }
        }
    }
    Scaffold(
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
    ) { scaffoldPadding ->
        Box(
            modifier = Modifier
                .padding(scaffoldPadding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                Modifier
                    .padding(end = 10.dp, start = 3.dp, bottom = 1.dp)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Weight 1f gives the scroll area all the height left over after the buttons, so
                // the buttons stay at the bottom while the text scrolls.
                ScrollableContactContent(Modifier.weight(1f))
                // The Allow handler only raises snackbarVisible, which starts the effect above.
                PositiveNegativeButtonsSection(
                    positiveButtonName = androidx.compose.ui.res.stringResource(id = R.string.allow),
                    showCancel = true,
                    onCancelClick = {
                        onCancelClick()
                    },
                    onPositiveClick = {
                        snackbarVisible.value = true
                    },
                )
            }
        }
    }
}

@Composable
private fun AllowingContactsBullet(text: String) {
    // Each bullet puts a hollow circle in a fixed 50 dp box before its text, so every text starts
    // at the same indent.
    Row(
        modifier = Modifier
            .padding(bottom = 5.dp, end = 15.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(50.dp)
                .padding(start = 7.dp),
            contentAlignment = Alignment.Center
        ) {
            Canvas(
                Modifier
                    .size(15.dp)
                    .border(1.dp, Color.Transparent)) {
                // With no radius or centre given, the circle is centred with a radius of half the
                // 15 dp canvas. The 5 px stroke straddles that edge, so half of it falls outside
                // the canvas bounds.
                drawCircle(
                    color = Color.Black,
                    style = Stroke(5f)
                )
            }
        }
        Text(text = text, fontSize = 15.sp, modifier = Modifier.padding(start = 7.dp))
    }
}

@Composable
fun ScrollableContactContent(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so a weight passed in applies before the fill and scroll
    // modifiers.
    Column(
        modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LottieIntro(modifier = Modifier
            .size(200.dp)
            .fillMaxWidth(),
            image = R.raw.contact_lottie)
        Text(
            text = androidx.compose.ui.res.stringResource(id = R.string.allowing_contacts),
            modifier = Modifier.padding(top = 5.dp),
            color = Color.Black,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineLarge,
        )
        Text(text = androidx.compose.ui.res.stringResource(id = R.string.sync_contact_feature))
        AllowingContactsBullet(stringResource(id = R.string.keep_contacts_ap_date))
        AllowingContactsBullet(stringResource(id = R.string.use_auto_complete_address))
        AllowingContactsBullet(stringResource(id = R.string.save_automatic_contacts))
        AllowingContactsBullet(stringResource(id = R.string.store_contacts_backup))
        // The divider and the footer text use the Material 2 theme's onSurface colour at half
        // alpha, while the heading uses Material 3 typography.
        Divider(Modifier.padding(top = 20.dp), color = androidx.compose.material.MaterialTheme.colors.onSurface.copy(alpha = 0.5f))
        Text(
            text = androidx.compose.ui.res.stringResource(id = R.string.sync_contact_change_later),
            modifier = Modifier.padding(top = 10.dp, start = 10.dp, end = 10.dp),
            color = androidx.compose.material.MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
            textAlign = TextAlign.Center,

            )
    }
}

/**
 * Builds an intent for the system app-details screen of this activity's own package.
 * FLAG_ACTIVITY_NEW_TASK starts that screen in its own task.
 */
fun Activity.appSettings(): Intent = Intent(
    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
    Uri.parse("package:$packageName")
).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }

@Composable
@Preview
fun AllowingContactsPagePreview() {
    // Both callbacks are empty, so the preview shows the layout only.
    AllowingContactsPage(onCancelClick = {

    }) {

    }
}
