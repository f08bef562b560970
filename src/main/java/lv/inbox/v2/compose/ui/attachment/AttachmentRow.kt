/*
 * Draws the compose screen's attachment tiles: a 120×85 dp card for documents and images, and a
 * narrower 60 dp image thumbnail that opens the file when tapped. Both tiles stack three layers in
 * one Box: the card, a translucent black strip aligned to the bottom that shows the size, and a
 * small round remove button pushed out over the top-right corner. The size label comes from
 * byteCountSI. Removal is reported through the caller's onRemoveClick, which receives the
 * attachment.
 */
package lv.inbox.v2.compose.ui.attachment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.TextView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import java.text.StringCharacterIterator
import lv.inbox.mailapp.R
import lv.inbox.v2.compose.data.FileExtension
import lv.inbox.v2.message.model.ComposeAttachment

/**
 * Card tile for any attachment type. Raster images with a uri show the picture itself; everything
 * else shows the file-type icon on the type's colour. When exceedSize is false the size text and
 * border are red; when true they are white and grey. Border width is 0 dp for non-images, so that
 * colour only shows around image cards.
 */
@Composable
fun AttachmentDocPreview(
    exceedSize: Boolean,
    composeAction: Int,
    attachment: ComposeAttachment,
    onRemoveClick: (ComposeAttachment) -> Unit
) {
    // The resolved type supplies both the card background colour and the icon used for non-images
    // and as the image placeholder and error fallback.
    val fileExt = FileExtension.getFileExtension(
        mime = attachment.mime,
        name = attachment.displayName
    )
    val removeBtnSize = 17.dp
    // Half of 17 dp is 8.5 dp, rounded to whole pixels at the current density; at density 3 that
    // is 25.5, which rounds to 26 px.
    val removeBtnOffsetInPx = (removeBtnSize / 2).run { with(LocalDensity.current) { roundToPx() } }
    // "image/png" with a uri counts as an image. "image/svg+xml" does not, and neither does any
    // image without a uri, so those fall back to the type icon.
    val isImage = attachment.mime.contains("image/") &&
            !attachment.mime.contains("/svg") && attachment.uri != null
    // Images fill the card's height so the crop reaches the edges. Other types get a fixed 55×120
    // dp row, which centres the small icon in the upper part of the card, above the name strip.
    val rowHeight = if (isImage) Modifier.fillMaxHeight() else Modifier
        .height(height = 55.dp)
        .width(width = 120.dp)
    val rowPaddingHorizontal = if (isImage) 0.dp else 16.dp
    val rowPaddingVertical = if (isImage) 0.dp else 5.dp
    // Crop fills the card without bars at the cost of trimming edges, while Fit keeps the whole
    // icon visible.
    val previewContentScale = if (isImage) ContentScale.Crop else ContentScale.Fit
    val attachmentSizeColor =
        if (exceedSize) Color.White else Color(R.color.inbox_company_red)

    // The outer padding equals half the remove button's size, leaving room for the button to hang
    // over the card's corner without being clipped.
    Box(
        modifier = Modifier.padding(all = removeBtnSize / 2),
        contentAlignment = Alignment.TopStart
    ) {
        // The test tag lowercases the display name and turns spaces and dots into underscores, so
        // "My File.pdf" becomes compose_attachment_item_my_file_pdf.
        Card(
            modifier = Modifier
                .height(height = 85.dp)
                .width(width = 120.dp)
                .testTag(
                    "compose_attachment_item_${
                        attachment.displayName
                            .lowercase()
                            .replace(" ", "_")
                            .replace(".", "_")
                    }"
                )
                .clickable {
                    // The card itself has no click action
                },
            colors = CardDefaults.cardColors(containerColor = Color(fileExt.color)),
            border = BorderStroke(
                width = if (isImage) 1.dp else 0.dp,
                color = if (exceedSize) Color(0xFF808084) else Color.Red
            ),
        ) {
            Row(
                modifier = rowHeight.wrapContentWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // While loading, or if the uri fails to load, both painters fall back to the
                // file-type icon, so the card never shows an empty area.
                AsyncImage(
                    model = if (isImage) attachment.uri else fileExt.resource,
                    contentDescription = "Attachment document preview",
                    modifier = if (isImage) {
                        Modifier.fillMaxSize()
                    } else {
                        Modifier
                            .height(height = 25.dp)
                            .wrapContentWidth()
                            .padding(
                                horizontal = rowPaddingHorizontal,
                                vertical = rowPaddingVertical
                            )
                    },
                    placeholder = rememberAsyncImagePainter(fileExt.resource),
                    error = rememberAsyncImagePainter(fileExt.resource),
                    alignment = Alignment.Center,
                    contentScale = previewContentScale
                )
            }
        }

        // Drawn after the card in the same Box, so it sits on top of the card's bottom 32 dp. Its
        // rounded bottom corners follow the card's shape.
        Surface(
            shape = RoundedCornerShape(
                bottomEndPercent = 40,
                bottomStartPercent = 40
            ),
            color = Color.Black.copy(alpha = .2f),
            modifier = Modifier
                .width(width = 120.dp)
                .height(height = 32.dp)
                .align(alignment = Alignment.BottomCenter),
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier.padding(
                        horizontal = 8.dp
                    )
                ) {
                    // A platform TextView is used for the name because TruncateAt.MIDDLE keeps
                    // both the start and the end of a long name, such as its extension. The
                    // factory runs once; update re-applies the name whenever this composable
                    // recomposes with a new attachment.
                    AndroidView(
                        factory = { context ->
                            TextView(context).apply {
                                maxLines = 1
                                ellipsize = TextUtils.TruncateAt.MIDDLE
                                // A plain float here is read as sp, matching the 10–12 sp Compose
                                // text around it.
                                textSize = 12f
                                setTextColor(Color.White.toArgb())
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        update = { view ->
                            view.text = attachment.displayName
                        }
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier.padding(
                        horizontal = 8.dp
                    )
                ) {
                    // The explicit color argument is what sets the text colour: white when
                    // exceedSize is true, red otherwise.
                    Text(
                        text = byteCountSI(attachment.size),
                        color = if (exceedSize) Color.White else Color.Red,
                        textAlign = TextAlign.Center,
                        style = androidx.compose.ui.text.TextStyle(
                            color = attachmentSizeColor,
                            fontSize = 10.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.Default,
                            letterSpacing = 0.02.sp,
                            lineHeight = 12.sp
                        )
                    )
                }
            }
        }

        // The offset moves the button right and up by half its size from the top-end corner, into
        // the Box's padding, so its centre sits on the card's corner.
        RemoveAttachmentButton(
            modifier = Modifier
                .offset { IntOffset(x = removeBtnOffsetInPx, y = -removeBtnOffsetInPx) }
                .clip(CircleShape)
                .background(Color(0xFF808084))
                .size(removeBtnSize)
                .align(Alignment.TopEnd),
            onRemoveClick = {
                onRemoveClick(attachment)
            }
        )
    }
}

@Preview
@Composable
fun AttachmentDocPreviewPreview() {
}

/**
 * Thumbnail-only tile that expects attachment.uri to point at an image. Tapping the picture asks
 * the system to open it; the size strip and remove button are layered the same way as in
 * AttachmentDocPreview.
 */
@Composable
fun AttachmentImagePreview(
    attachment: ComposeAttachment,
    onRemoveClick: (ComposeAttachment) -> Unit
) {
    val context = LocalContext.current
    val removeBtnSize = 17.dp
    val removeBtnOffsetInPx = (removeBtnSize / 2).run { with(LocalDensity.current) { roundToPx() } }

    Box(
        modifier = Modifier
            .padding(all = removeBtnSize / 2)
            .wrapContentSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Card(
            modifier = Modifier
                .wrapContentSize()
                .testTag(
                    "compose_attachment_image_${
                        attachment.displayName
                            .lowercase()
                            .replace(" ", "_")
                            .replace(".", "_")
                    }"
                ),
        ) {
            AsyncImage(
                model = attachment.uri,
                contentDescription = "Attachment preview",
                modifier = Modifier
                    .height(height = 85.dp)
                    .width(width = 60.dp)
                    .clickable {
                        // The uri is round-tripped through its string form into an android.net.Uri
                        // for the ACTION_VIEW intent.
                        val openAttachment = Intent(Intent.ACTION_VIEW, Uri.parse(attachment.uri.toString()))
                        // Without this flag, the receiving app could not read a content uri that
                        // belongs to this app.
                        openAttachment.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        try {
                            context.startActivity(openAttachment)
                        } catch (ex: ActivityNotFoundException) {
                            // No app can open the attachment; ignore the click
                        }
                    },
                placeholder = rememberAsyncImagePainter(R.drawable.attach_file),
                error = rememberAsyncImagePainter(R.drawable.attach_file)
            )
        }

        // A 16 dp strip with no shape, overlaid on the bottom of the thumbnail and sized to its
        // label.
        Surface(
            color = Color.Black.copy(alpha = .2f),
            modifier = Modifier
                .height(height = 16.dp)
                .align(alignment = Alignment.BottomCenter)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier.padding()
            ) {
                Text(
                    text = byteCountSI(attachment.size) ?: "",
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = androidx.compose.ui.text.TextStyle(
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 12.sp
                    )
                )
            }
        }

        RemoveAttachmentButton(
            modifier = Modifier
                .offset { IntOffset(x = removeBtnOffsetInPx, y = -removeBtnOffsetInPx) }
                .clip(CircleShape)
                .background(Color(0xFF808084))
                .size(removeBtnSize)
                .align(Alignment.TopEnd),
            onRemoveClick = {
                onRemoveClick(attachment)
            }
        )
    }
}

@Preview
@Composable
fun AttachmentImagePreviewPreview() {
}

/**
 * Round close icon that forwards taps to onRemoveClick. Callers pass the size, clip, background
 * and placement through modifier. Every instance carries the same test tag, so tests see one node
 * per tile with that tag.
 */
@Composable
fun RemoveAttachmentButton(
    modifier: Modifier,
    onRemoveClick: () -> Unit
) {
    IconButton(
        onClick = { onRemoveClick() },
        modifier = modifier
    ) {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "Remove attachment",
            modifier = Modifier.testTag("compose_remove_attachment"),
            tint = Color.White
        )
    }
}

@Preview
@Composable
fun AttachmentPreview() {
}

/**
 * Formats a byte count with SI (1000-based) units and one decimal, using the default locale's
 * decimal separator.
 */
fun byteCountSI(bytes: Long): String {
    val unit = 1000L
    // Values from −999 to 999 are printed exactly, e.g. "512 B".
    if (-unit < bytes && bytes < unit) return "$bytes B"
    var value = bytes
    // The iterator starts on 'k'. Each division below advances it one prefix, so its current
    // character always matches the scale of value.
    val ci = StringCharacterIterator("kMGTPE")
    // The 999_950 limit moves values that would round up to "1000.0" into the next unit. 999_949
    // prints "999.9 kB", while 999_950 becomes 999 and prints "1.0 MB".
    while (value <= -999_950 || value >= 999_950) {
        // Integer division drops the remainder, so only three digits survive each step. 1_500_000
        // becomes 1500 with 'M', and the loop stops there.
        value /= unit
        ci.next()
    }
    // The last three digits become the decimal part: 1500 / 1000.0 = 1.5 with 'M' gives "1.5 MB",
    // and 1500 bytes, never divided, gives "1.5 kB".
    return "%.1f %cB".format(value / 1000.0, ci.current())
}
