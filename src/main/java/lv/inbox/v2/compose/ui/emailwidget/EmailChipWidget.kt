/*
 * Draws recipient chips: EmptyChip shows a "+count" badge and EmailChipWidget shows one contact as
 * a small avatar plus a one-line label that calls onEdit when tapped. Both put a Row inside a
 * padded Surface with 4dp rounded corners. Both read colors from LocalAppCustomResources, so they
 * must be composed where that local is provided. The contact label is a platform TextView hosted
 * through AndroidView, and two previews render fixed sample data.
 */
package lv.inbox.v2.compose.ui.emailwidget

import android.text.TextUtils
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import lv.inbox.mailapp.rest.model.Contact
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.compose.data.ContactChipData

@Composable
@Preview
fun EmptyChipPreview() {
    // With a count of 3 the badge reads "+3".
    EmptyChip(3)
}

@Composable
fun EmptyChip(count: Int) {

    // The Material3 Surface clips its content to the rounded shape, which is what rounds the Row's
    // background corners.
    Surface(
        modifier = Modifier.padding(all = 2.dp), shape = RoundedCornerShape(corner = CornerSize(4.dp)), content = {
            Row(
                modifier = Modifier
                    .background(
                        color = Color(LocalAppCustomResources.current.lightModeFillSecondary)
                    )
                    .padding(
                        start = 4.dp,
                        top = 2.dp,
                        end = 8.dp,
                        bottom = 2.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {

                // count is not checked, so 0 shows "+0" and -2 shows "+-2". The explicit color
                // argument, Color.Black, takes precedence over the color in style.
                Text(
                    modifier = Modifier.padding(
                        start = 0.dp,
                        top = 1.dp,
                        end = 0.dp,
                        bottom = 4.dp,
                    ),
                    text = "+$count",
                    color = Color.Black,
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.25.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp
                    ),
                    textAlign = TextAlign.Center,
                )
            }
        }
    )
}

@Composable
fun EmailChipWidget(
    contactChipData: ContactChipData,
    onEdit: () -> Unit
) {

    Surface(
        modifier = Modifier.padding(all = 2.dp), shape = RoundedCornerShape(corner = CornerSize(4.dp)), content = {
            Row(
                modifier = Modifier
                    .background(
                        color = Color(LocalAppCustomResources.current.labelCard)
                    )
                    .padding(
                        start = 4.dp,
                        top = 2.dp,
                        end = 8.dp,
                        bottom = 2.dp
                    )
                    // Tag built from the lower-cased e-mail with '@' and '.' replaced by '_'
                    .testTag("compose_email_chip_${contactChipData.contact.email.lowercase().replace("@", "_").replace(".", "_")}")
                    .clickable {
                        // clickable comes after padding in the chain, so only the area inside the
                        // 4/2/8/2 dp padding responds to taps, while the background still fills
                        // the whole chip.
                        onEdit()
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The 14dp box fixes the avatar size whatever the loaded image's dimensions.
                Box(
                    modifier = Modifier.size(14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The same placeholder painter is shown while the image loads and when loading
                    // fails.
                    AsyncImage(
                        model = contactChipData.uri,
                        contentDescription = "Avatar",
                        placeholder = rememberAsyncImagePainter(contactChipData.placeholder),
                        error = rememberAsyncImagePainter(contactChipData.placeholder)
                    )
                }
                // The color is read here in composable scope because the factory lambda below is
                // not composable and cannot read a CompositionLocal.
                val textColor = Color(LocalAppCustomResources.current.lightModeLabelPrimary)
                Spacer(modifier = Modifier.size(4.dp))
                // factory builds the TextView once, so textColor is applied only at creation,
                // while update runs again on recomposition and refreshes only the text.
                AndroidView(
                    modifier = Modifier.wrapContentSize(),
                    factory = { context ->
                        TextView(context).apply {
                            maxLines = 1
                            // Middle ellipsis keeps both the start and the domain end of a long
                            // address visible.
                            ellipsize = TextUtils.TruncateAt.MIDDLE
                            // TextView.textSize is interpreted in sp, so this matches 17.sp.
                            textSize = 17f
                            setTextColor(textColor.toArgb())
                        }
                    },
                    update = {
                        it.text = if (contactChipData.contact.name.isNullOrEmpty()) {
                            contactChipData.contact.email
                        } else {
                            contactChipData.contact.name
                        }
                    }
                )
            }
        }
    )
}

@Composable
@Preview
fun EmailChipWidgetPreview() {
    // The name is non-empty, so the preview label shows "Test User". Its test tag becomes
    // compose_email_chip_test_mail_example.
    EmailChipWidget(
        contactChipData = ContactChipData(
            contact = Contact("Test User", "test@mail.example", "")
        ),
        onEdit = {}
    )
}
