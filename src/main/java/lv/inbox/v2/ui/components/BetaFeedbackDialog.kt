/*
 * Shows a modal dialog that asks beta users for feedback, with a close icon, explanatory text and
 * a button. Every action goes back to the caller through callbacks. The theme string from
 * SettingsViewModel decides between dark and light, and falls back to the device night-mode flag
 * when the string is neither "dark" nor "light". That choice only changes the card background.
 * Back press, tapping outside and the close icon all call onDismiss, and the button calls
 * onFeedbackClick. The Dialog stays on screen while it is composed, so the caller must stop
 * composing it in response.
 */
package lv.inbox.v2.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.feedback.AttachmentViewModel
import lv.inbox.v2.settings.SettingsViewModel

/**
 * Both callbacks go straight to the controls, and nothing here records whether feedback was sent.
 * settingsViewModel defaults to a Hilt-provided instance from the nearest ViewModelStoreOwner, so
 * the theme reflects the settings state shared with other screens using that owner.
 */
@Composable
fun BetaFeedbackDialog(
    onDismiss: () -> Unit,
    onFeedbackClick: () -> Unit,
    fileViewModal: AttachmentViewModel = viewModel(),
    settingsViewModel: SettingsViewModel = hiltViewModel()
) {
    // Collect theme reactively
    val theme by settingsViewModel.theme.collectAsState()

    // Use the selected theme value with system theme fallback
    val context = LocalContext.current
    // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES. It is read
    // from the current configuration each time this composable runs, not collected as a flow like
    // the theme.
    val isSystemDark =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    // Example: theme "dark" gives true even on a device in day mode, and "light" gives false on a
    // night-mode device. Any other string defers to isSystemDark.
    val isDarkTheme =
        when (theme) {
            "dark" -> true
            "light" -> false
            else -> isSystemDark // any other value
        }
    // Back press and outside taps call the same onDismiss as the close icon, so one caller handler
    // covers every way of closing the dialog.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        // widthIn caps the width at 400dp, and width then asks for a fixed 328dp inside that cap,
        // so the card is 328dp unless the window is narrower. background comes before padding, so
        // the 24dp bottom padding sits inside the rounded card, not outside it.
        Column(
            modifier = Modifier
                .widthIn(max = 400.dp)
                .width(328.dp)
                .background(
                    color = if (isDarkTheme) {
                        // Only the background follows isDarkTheme. The text and icon colours read
                        // onSurface from whatever MaterialTheme wraps the caller.
                        MaterialTheme.colorScheme.surface
                    } else {
                        Color.White
                    },
                    shape = RoundedCornerShape(16.dp)
                )
                .padding(bottom = 24.dp)
                .testTag("beta_feedback_dialog")
        ) {
            // Close Button - Top right corner
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp, end = 16.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Sized to 32dp and tagged so UI tests can find and tap the close control by
                // "beta_feedback_close".
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .size(32.dp)
                        .testTag("beta_feedback_close")
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close beta dialog",
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }

            // Main Content - Left aligned
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Title and Content Column
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    // Title
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.please_add_beta_feedback),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 22.sp,
                            letterSpacing = 0.02.sp,
                            color = MaterialTheme.colorScheme.onSurface
                        )

                        // Content Text
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(24.dp)
                        ) {
                            // The sentence is split into three resources so the middle segment can
                            // be styled on its own. Each translation has to keep that split for
                            // the quoted span to land on the right words.
                            val part1 = stringResource(R.string.feedback_text_part1)
                            val part2 = stringResource(R.string.feedback_text_part2)
                            val part3 = stringResource(R.string.feedback_text_part3)

                            // Appends part1, a space, an opening quote, part2 under an underline
                            // style, the closing quote and a space, then part3. pushStyle and pop
                            // wrap only part2, so the quote marks stay plain. With parts A, B and
                            // C the result reads A "B" C, with only B underlined.
                            val annotatedText = buildAnnotatedString {
                                append(part1)
                                append(" ")
                                append("\"")
                                pushStyle(
                                    SpanStyle(
                                        textDecoration = TextDecoration.Underline
                                    )
                                )
                                append(part2)
                                pop()
                                append("\" ")
                                append(part3)
                            }

                            // The enclosing spacedBy(24dp) puts a 24dp gap between this paragraph,
                            // the thank-you text and the button row.
                            Text(
                                text = annotatedText,
                                fontSize = 15.sp,
                                lineHeight = 20.sp,
                                letterSpacing = 0.03.sp,
                                color = MaterialTheme.colorScheme.onSurface
                            )

                            Text(
                                text = stringResource(R.string.thank_you_for_help),
                                fontSize = 15.sp,
                                lineHeight = 20.sp,
                                letterSpacing = 0.03.sp,
                                color = MaterialTheme.colorScheme.onSurface
                            )

                            // Action Button - Centered
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The container colour comes from the inbox_company_red resource
                                // and the label is fixed to white, so the button looks the same in
                                // both themes.
                                Button(
                                    onClick = onFeedbackClick,
                                    modifier = Modifier
                                        .padding(top = 2.dp)
                                        .testTag("beta_feedback_write"),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = colorResource(R.color.inbox_company_red)
                                    )
                                ) {
                                    Text(
                                        text = stringResource(R.string.write_feedback),
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Normal,
                                        letterSpacing = 0.03.sp,
                                        color = Color.White,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview(name = "Beta Feedback Dialog - Light", showBackground = true)
@Composable
private fun BetaFeedbackDialogLightPreview() {
    JetPackComposeTheme(themeMode = "light") {
        // Noop
    }
}

/**
 * uiMode marks this preview's configuration as night mode, so a check of UI_MODE_NIGHT_MASK like
 * isSystemDark would report dark here.
 */
@Preview(name = "Beta Feedback Dialog - Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun BetaFeedbackDialogDarkPreview() {
    JetPackComposeTheme(themeMode = "dark") {
        // Noop
    }
}
