/*
 * Draws a centred privacy-policy line made of two styled spans: a grey lead-in sentence and an
 * underlined link phrase, both taken from string resources. Tapping anywhere on the text opens one
 * fixed help URL through the platform URI handler.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources

@Composable
fun PrivatePolicyClickableRow() {
    val handler = LocalUriHandler.current

    val privatePolicyAnnotatedString = buildAnnotatedString {
        val grey = LocalAppCustomResources.current.lightModeLabelSecondary

        withStyle(
            style = SpanStyle(
                color = Color(grey).copy(alpha = 0.5f),
                fontSize = 14.sp,
                fontWeight = FontWeight(350),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.15.sp,
            )
        ) {
            append(stringResource(id = R.string.sync_contact_private_policy_link))
            // The separating space sits inside the first span, so it takes the lead-in style and
            // is not underlined.
            append(" ")
        }
        // This span repeats the lead-in style and adds only the underline, so the two parts differ
        // in nothing else.
        withStyle(
            style = SpanStyle(
                color = Color(grey).copy(alpha = 0.5f),
                fontSize = 14.sp,
                fontWeight = FontWeight(350),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.15.sp,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append(stringResource(id = R.string.sync_contact_private_policy_link_underline))
        }
    }

    // Both spans set their own colour, size, weight, family and spacing, so the base TextStyle
    // only supplies lineHeight and centring. onClick ignores the tapped character offset, so
    // either span opens the same page.
    ClickableText(
        text = privatePolicyAnnotatedString,
        modifier = Modifier
            .padding(start = 20.dp, end = 20.dp)
            .testTag("welcome_private_policy"),
        style = TextStyle(
            color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
            fontFamily = FontFamily.Default,
            lineHeight = 16.sp,
            fontSize = 14.sp,
            fontWeight = FontWeight(500),
            letterSpacing = 0.15.sp,
            textAlign = TextAlign.Center,
        ),
        onClick = { _ ->
            handler.openUri("https://help.example/?keyword=privacy_policy")
        }
    )
}
