/*
 * Supplies pieces for a recipient row on an email compose screen: a whole-string email check built
 * on one regex, a layout modifier that trims a child's reported size, and two composables that
 * draw icon buttons beside a recipient field. The button composables keep no state of their own
 * and only invoke the lambdas they are given. The full variant passes back the opposite of the
 * extendedRecipient flag it received, so the caller must store that value and recompose before the
 * arrow icon changes. Test tags built from typeTag give each add-contact icon a distinct id per
 * field.
 */
package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import java.util.regex.Pattern

import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources

val EMAIL_ADDRESS: Pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\=\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")

// Shrinks the reported size by the given amount on each side and shifts the content back by the same offset.
fun Modifier.crop(horizontal: Dp = 0.dp, vertical: Dp = 0.dp): Modifier = this
    .layout { measurable, constraints ->
        val measuredPlaceable = measurable.measure(constraints)
        // Worked example at density 2 with horizontal = 4.dp: the doubled 8.dp becomes 16px, so
        // the reported width drops by 16px. The content is placed at x = -8px, which trims 8px
        // from each side.
        layout(
            width = measuredPlaceable.width - (2 * horizontal).toPx().toInt(),
            height = measuredPlaceable.height - (2 * vertical).toPx().toInt()
        ) {
            // placeRelative mirrors the x offset in right-to-left layouts, so the crop stays
            // symmetric in either direction.
            measuredPlaceable.placeRelative(
                x = -horizontal.toPx().toInt(),
                y = -vertical.toPx().toInt()
            )
        }
    }

@Composable
@Preview
fun RightRowButtonsSmallPreview() {
    // Only the trailing lambda is passed here, so typeTag falls back to "to".
    RightRowButtonsSmall {

    }
}

@Composable
fun RightRowButtonsSmall(
    typeTag: String? = "to",
    showBottomContactDialog: () -> Unit,
) {
    // The 35dp start padding inside the 70dp box leaves 35dp of room, and the 24dp button starts
    // at the box's horizontal midpoint.
    Box(
        modifier = Modifier
            .width(70.dp)
            .padding(start = 35.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .height(24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // The tag here reads "compose_recipient_to_add_contact". A null typeTag is
            // interpolated as the text "null".
            IconButton(
                onClick = {
                    showBottomContactDialog()
                },
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp)
                    .testTag("compose_recipient_${typeTag}_add_contact"),
            ) {
                Icon(
                    painter = painterResource(R.drawable.mail_nav_add_contact),
                    contentDescription = "Add Contact",
                    modifier = Modifier
                        .width(24.dp)
                        .height(24.dp),
                    tint = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
                )

            }
        }

    }
}

@Composable
fun RightRowButtonsFull(
    typeTag: String? = "to",
    extendedRecipient: Boolean = false,
    showBottomContactDialog: () -> Unit,
    showExtendedRecipient: (Boolean) -> Unit
) {
    Box(
        modifier = Modifier
            .width(70.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .height(24.dp)
                .wrapContentWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The two weighted spacers share the Row width left beside the two 24dp buttons
            // equally, with one spacer placed before each button.
            Spacer(modifier = Modifier.weight(1f))
            IconButton(
                onClick = {
                    showBottomContactDialog()
                },
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp)
                    .testTag("compose_recipient_${typeTag}_add_contact"),
            ) {
                Icon(
                    painter = painterResource(R.drawable.mail_nav_add_contact),
                    contentDescription = "Add Contact",
                    modifier = Modifier
                        .width(24.dp)
                        .height(24.dp),
                    tint = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
                )

            }
            Spacer(modifier = Modifier.weight(1f))
            // The toggle tag carries no typeTag, so it is the same for every field that uses this
            // composable.
            IconButton(
                onClick = { showExtendedRecipient(!extendedRecipient) },
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp)
                    .testTag("compose_recipient_toggle_extended"),
            ) {
                // An up arrow is shown while the field is extended, and a down arrow while it is
                // collapsed.
                Icon(
                    painter = painterResource(
                        id = if (extendedRecipient) {
                            R.drawable.keyboard_arrow_up
                        } else {
                            R.drawable.keyboard_arrow_down
                        }
                    ),
                    contentDescription = "Arrow down",

                    modifier = Modifier
                        .width(24.dp)
                        .height(24.dp),
                    tint = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
                )

            }
        }

    }
}

@Composable
@Preview
fun RightRowButtonsFullPreview() {
    RightRowButtonsFull(
        showBottomContactDialog = {

        },
        showExtendedRecipient = {

        }
    )
}

@Composable
@Preview
fun RightRowButtonsFullPreview2() {
    // Both previews rely on the default extendedRecipient = false, so each one shows the down
    // arrow.
    RightRowButtonsFull(
        showBottomContactDialog = {

        },
        showExtendedRecipient = {

        }
    )
}

/**
 * matches() requires the entire string to fit the pattern. Surrounding spaces and the empty string
 * both fail, and so does "user@localhost", because it has no dot label.
 */
fun String.isValidEmail() : Boolean {
    return EMAIL_ADDRESS.matcher(this).matches()
}
