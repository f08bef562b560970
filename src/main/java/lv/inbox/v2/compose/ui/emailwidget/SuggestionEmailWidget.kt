/*
 * Draws contact rows for choosing email addresses with Jetpack Compose: a full-width suggestion
 * row and a fixed-size alias row that is highlighted when selected. Both read a ContactChipData
 * and load its uri as an avatar through Coil inside a circular Surface. They stack the name above
 * the email, derive a UI test tag from the email, and pass clicks straight to the caller's
 * onClick. The selected state is supplied by the caller. A preview renders one sample suggestion.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import lv.inbox.mailapp.rest.model.Contact
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.compose.data.ContactChipData

@Composable
fun SuggestionEmailWidget(
    contact: ContactChipData,
    onClick: () -> Unit
) {
    val sanitizedEmail = contact.contact.email.lowercase().replace("@", "_").replace(".", "_")
    // Modifiers apply in order, so clickable and testTag come after padding and cover only the
    // area inside the 16dp side and 4dp vertical margins. A touch on the margin does not call
    // onClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 4.dp)
            .testTag(tag = "compose_suggestion_$sanitizedEmail")
            .clickable { onClick.invoke() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            shape = CircleShape
        ) {
            // The placeholder and error painters both use contact.placeholder, so an image that is
            // still loading looks the same as one that failed or has no uri.
            AsyncImage(
                modifier = Modifier
                    .width(38.dp)
                    .height(38.dp),
                model = contact.uri,
                contentDescription = "Avatar",
                placeholder = rememberAsyncImagePainter(contact.placeholder),
                error = rememberAsyncImagePainter(contact.placeholder)
            )
        }

        // fillMaxWidth on the inner Column makes the text block take all the width left after the
        // 38dp avatar.
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color.Transparent),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The name line is skipped when the name is null, empty or equal to the email.
                // This way a contact whose name is just its address shows that address once.
                if (!contact.contact.name.isNullOrEmpty() && contact.contact.name != contact.contact.email) {
                    Text(
                        modifier = Modifier
                            .wrapContentSize()
                            .padding(start = 12.dp),
                        text = contact.contact.name,
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                            fontSize = 18.sp,
                            fontWeight = FontWeight(weight = 400),
                            fontFamily = FontFamily.Default,
                            letterSpacing = 0.02.sp,
                            lineHeight = 22.sp,
                        )
                    )
                }
                // The email line is always drawn, smaller than the name and in the secondary label
                // color.
                Text(
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(start = 12.dp),
                    text = contact.contact.email,
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(weight = 400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 18.sp,
                    )
                )
            }
        }
    }
}

/**
 * A compact alias row whose background changes with selected. Unlike SuggestionEmailWidget, it
 * sets its own size and does not fill the parent's width.
 */
@Composable
fun AliasEmailWidget(
    contact: ContactChipData,
    selected: Boolean,
    onClick: () -> Unit
) {
    val sanitizedEmail = contact.contact.email.lowercase().replace("@", "_").replace(".", "_")
    // Both background colors are read from LocalAppCustomResources during composition, so a change
    // to that local or to selected recomposes with the new fill.
    Surface(
        modifier = Modifier
            .testTag(tag = "compose_alias_$sanitizedEmail")
            .clickable(onClick = onClick),
        color = Color(
            if (selected) LocalAppCustomResources.current.lightModeFillSecondary
            else LocalAppCustomResources.current.darkModeBackgroundSecondary
        )
    ) {
        // The row is always 289dp by 48dp with 8dp horizontal padding. spacedBy puts 16dp between
        // the avatar and the text column.
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .width(289.dp)
                .height(48.dp)
                .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 4.dp)
        ) {
            Surface(
                shape = CircleShape
            ) {
                AsyncImage(
                    modifier = Modifier
                        .width(38.dp)
                        .height(38.dp),
                    model = contact.uri,
                    contentDescription = "Avatar",
                    placeholder = rememberAsyncImagePainter(contact.placeholder),
                    error = rememberAsyncImagePainter(contact.placeholder)
                )
            }

            // weight(1f) gives the column the width left over: 289 − 8 − 8 − 38 − 16 = 219dp.
            Column(
                modifier = Modifier
                    .weight(weight = 1f)
                    .background(color = Color.Transparent),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Here the name is shown whenever it is non-empty, even if it equals the email.
                if (!contact.contact.name.isNullOrEmpty()) {
                    Text(
                        text = contact.contact.name,
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
                    )
                }

                // With no name, the email becomes the only line, so it takes the primary label
                // color instead of the secondary one.
                Text(
                    text = contact.contact.email,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color(
                        if (contact.contact.name.isNullOrEmpty()) LocalAppCustomResources.current.lightModeLabelPrimary
                        else LocalAppCustomResources.current.lightModeLabelSecondary
                    )
                )
            }
        }
    }
}

@Preview
@Composable
fun SuggestionEmailWidgetPreview() {
    // Only contact is passed, so the other ContactChipData fields keep their default values.
    SuggestionEmailWidget(
        contact = ContactChipData(
            contact = Contact("Test User", "test@mail.example", "")
        ),
        onClick = {}
    )
}
