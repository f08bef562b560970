/*
 * A modal bottom sheet composable that shows a title, a message and a full-width update button,
 * plus two previews that render it in light and dark mode. The caller's isDarkTheme flag picks
 * both the theme mode string handed to JetPackComposeTheme and the two text colors, while the
 * sheet background is read from LocalAppCustomResources inside that theme. Dismissal and the
 * button both work through a coroutine scope remembered by the composable, because hiding the
 * sheet state is a suspend call. The two paths run in opposite order: dismissal calls onDismiss
 * before hiding, and the button hides before calling onUpdateClick.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources

/**
 * Bottom sheet shown for a system/internal email, with an update action.
 */
@Composable
fun InternalEmailSpamDialog(
    isDarkTheme: Boolean,
    onDismiss: () -> Unit,
    onUpdateClick: () -> Unit
) {
    // The same "dark" and "light" strings are passed as themeMode by the previews below.
    val theme = if (isDarkTheme) "dark" else "light"
    // Text colors are chosen from the flag here rather than read from the theme, so they follow
    // isDarkTheme directly.
    val lightTextPrimary = Color(if (isDarkTheme) 0xFFFFFFFF else 0xFF000000)
    val lightTextSecondary = Color(if (isDarkTheme) 0xFFAEAEB2 else 0xFF6E6E73)

    JetPackComposeTheme(themeMode = theme) {
        // With skipPartiallyExpanded set to true the sheet has no half-open stop, so it opens
        // fully and hide() goes straight to hidden.
        val bottomSheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        )
        // The remembered scope lives across recompositions and is needed because hide() can only
        // be called from a coroutine.
        val coroutineScope = rememberCoroutineScope()
        val customResources = LocalAppCustomResources.current
        // Read inside the JetPackComposeTheme block, so any LocalAppCustomResources value that
        // theme provides is the one used here.
        val sheetBackgroundColor = Color(customResources.lightModeFillSecondary)

        ModalBottomSheet(
            onDismissRequest = {
                coroutineScope.launch {
                    // The callback fires before hide() starts, so the caller hears of the
                    // dismissal without waiting for the animation.
                    onDismiss()
                    bottomSheetState.hide()
                }
            },
            sheetState = bottomSheetState,
            containerColor = sheetBackgroundColor
        ) {
            // Padding is applied only at the sides and bottom, and children are spaced 16dp apart
            // from the top.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp, end = 32.dp, bottom = 32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Top),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title is 20sp medium weight in the primary color, start-aligned across the
                // full width.
                Text(
                    text = stringResource(R.string.system_email),
                    modifier = Modifier.fillMaxWidth(),
                    style = TextStyle(
                        fontSize = 20.sp,
                        lineHeight = 26.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(500),
                        color = lightTextPrimary,
                        textAlign = TextAlign.Start,
                        letterSpacing = 0.02.sp
                    )
                )

                // The body text is 16sp regular weight in the secondary color, using the same line
                // height and spacing as the title.
                Text(
                    text = stringResource(R.string.promotion_spam_message_dialog_2),
                    modifier = Modifier.fillMaxWidth(),
                    style = TextStyle(
                        fontSize = 16.sp,
                        lineHeight = 26.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(400),
                        color = lightTextSecondary,
                        textAlign = TextAlign.Start,
                        letterSpacing = 0.02.sp
                    )
                )

                // The test tag "internal_spam_upgrade" lets UI tests find this button.
                Button(
                    onClick = {
                        coroutineScope.launch {
                            // hide() suspends until the sheet is hidden, so onUpdateClick runs
                            // only after that, and not at all if the scope is cancelled first.
                            bottomSheetState.hide()
                            onUpdateClick()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .testTag("internal_spam_upgrade"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFCC0717),
                        contentColor = Color.White
                    ),
                    content = { Text(text = stringResource(R.string.update)) }
                )
            }
        }
    }
}

/**
 * The preview wraps the dialog in a light theme, and the dialog then applies its own theme inside
 * it from isDarkTheme.
 */
@Preview(name = "Light Theme")
@Composable
fun InternalEmailSpamDialogPreviewLight() {
    JetPackComposeTheme(themeMode = "light") {
        InternalEmailSpamDialog(
            isDarkTheme = false,
            onDismiss = {},
            onUpdateClick = {}
        )
    }
}

/**
 * This is the dark counterpart of the light preview, with both the outer theme and the flag set to
 * dark.
 */
@Preview(name = "Dark Theme")
@Composable
fun InternalEmailSpamDialogPreviewDark() {
    JetPackComposeTheme(themeMode = "dark") {
        InternalEmailSpamDialog(
            isDarkTheme = true,
            onDismiss = {},
            onUpdateClick = {}
        )
    }
}
