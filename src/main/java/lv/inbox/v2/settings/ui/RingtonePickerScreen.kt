/*
 * Draws one settings row with a fixed label and the name of the current notification tone, and
 * calls onClick when the row is tapped. The tone string comes from the view model's state flow.
 * While the row is in composition, each ON_RESUME of the host lifecycle asks the view model to
 * refresh the tone from the channel, so the row re-reads it whenever the host resumes. The stored
 * string becomes a display name through RingtoneManager, with the silence label or the raw string
 * as fallbacks.
 */
package lv.inbox.v2.settings.ui

import android.media.RingtoneManager
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.settings.SettingsViewModel

@Composable
fun RingtonePickerScreen(
    themeMode: String,
    viewModel: SettingsViewModel,
    onClick: () -> Unit,
) {
    JetPackComposeTheme(themeMode) {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on lifecycleOwner, so a new owner disposes the old observer and registers a fresh
        // one on the new lifecycle.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Only ON_RESUME triggers a refresh; every other lifecycle event is ignored.
                    viewModel.refreshNotificationToneFromChannel()
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Removing the observer on dispose stops refreshes from reaching the view model once
            // this composable leaves composition.
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
        val rawTone by viewModel.getNotificationTone.collectAsState()
        val silenceLabel = stringResource(id = R.string.silence)
        // Recomputed only when the tone string or the localized silence label changes, so the
        // ringtone lookup does not run on every recomposition.
        val notificationToneDisplayName = remember(rawTone, silenceLabel) {
            val uri = rawTone
            // An empty tone string means no tone and is shown as the silence label.
            if (uri.isEmpty()) {
                silenceLabel
            } else {
                try {
                    // If getRingtone returns null, the raw URI string is shown, so an unresolvable
                    // URI displays as itself.
                    RingtoneManager.getRingtone(context, Uri.parse(uri))?.getTitle(context) ?: uri
                } catch (_: Exception) {
                    uri
                }
            }
        }
        // The row has a fixed 56dp height, and SpaceBetween places the label at the start and the
        // tone name at the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .testTag("settings_notification_tone")
                .clickable { onClick() }
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.notification_signal),
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 21.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(400),
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    letterSpacing = 0.02.sp,
                )
            )
            // End alignment keeps the tone name against the trailing edge.
            Text(
                text = notificationToneDisplayName,
                textAlign = TextAlign.End,
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 21.sp,
                    fontFamily = FontFamily.Default,
                    fontWeight = FontWeight(400),
                    color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                    letterSpacing = 0.02.sp,
                )
            )
        }
    }
}
