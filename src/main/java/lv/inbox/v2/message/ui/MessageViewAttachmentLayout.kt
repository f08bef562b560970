/*
 * Renders a message's attachment section: a header row showing the attachment count and summed
 * size, which toggles a horizontally scrolling strip of attachment cards.
 * MessageViewAttachmentLayout owns the expanded flag, which starts as true. While the flag is set,
 * it composes ShowFullListOfAttachment, which lays out one AttachmentDocPreview per attachment in
 * a LazyRow. Each card takes its colour and icon from the FileExtension resolved from the
 * attachment's mime and name, and overlays a translucent footer with the name and size. Taps are
 * forwarded unchanged through every layer to the caller's onAttachmentClick.
 */
package lv.inbox.v2.message.ui

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.widget.TextViewCompat
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.compose.data.FileExtension
import lv.inbox.v2.compose.ui.attachment.byteCountSI
import lv.inbox.v2.message.model.Attachment
import lv.inbox.v2.message.model.Message
import kotlin.math.roundToInt

/**
 * Draws a single attachment card, 120dp wide and 85dp tall, with the file-type icon centred and a
 * 32dp footer over its bottom edge.
 */
@Composable
fun AttachmentDocPreview(
    attachment: Attachment,
    onAttachmentClick: (Attachment) -> Unit
) {
    // A null mime or name is passed on as an empty string.
    val fileExtension = FileExtension.getFileExtension(attachment.mime ?: "", attachment.name ?: "")

    val horizontalPadding = 17.dp

    // The text sizes below are divided by the system font scale, so that after Compose multiplies
    // sp by that scale the text keeps a fixed pixel size; e.g. at scale 1.3, 10f / 1.3 ≈ 7.7sp
    // renders like 10sp at scale 1.0.
    val fontScale = LocalDensity.current.fontScale
    val fileNameTextSize = remember(fontScale) { (12f / fontScale).sp }
    // Keyed on fontScale, so the size is recomputed only when the user's font setting changes.
    val sizeTextSize = remember(fontScale) { (10f / fontScale).sp }
    val sizeLineHeight = remember(fontScale) { (10f / fontScale).sp }

    // Height and width of the inner Row that centres the icon; it is shorter than the 85dp card,
    // so the Row sits at the card's top.
    val modifier = Modifier.height(55.dp).width(120.dp)

    val attachmentCardHeight = Modifier.height(85.dp).width(120.dp)

    // The icon is 25dp tall, with 16dp/5dp padding inside that height, and takes only the width it
    // needs.
    val attachmentWidth = Modifier.height(25.dp).wrapContentWidth()
        .padding(horizontal = 16.dp, vertical = 5.dp)

    // Stacks the card and the footer overlay; the 8.5dp padding on every side gives adjacent cards
    // a 17dp gap in the row.
    Box(modifier = Modifier.padding(horizontalPadding / 2)) {
        val border = BorderStroke(0.dp, Color(0xFF808084))

        // The test tag is built from the lower-cased name with spaces and dots turned into
        // underscores, e.g. "My File.pdf" gives "message_attachment_item_my_file_pdf"; a null name
        // gives "message_attachment_item_unknown".
        Card(
            modifier = attachmentCardHeight.testTag(
                "message_attachment_item_" + (attachment.name
                    ?: "unknown").lowercase().replace(" ", "_").replace(".", "_")
            ).clickable { onAttachmentClick.invoke(attachment) },
            colors = CardDefaults.cardColors(
                containerColor = Color(fileExtension.color),
            ),
            border = border,
        ) {
            Row(
                modifier = modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Placeholder and error use the same resource as the model, so the type icon shows
                // while loading and also if loading fails.
                AsyncImage(
                    modifier = attachmentWidth,
                    model = fileExtension.resource,
                    contentDescription = "Attachment document preview",
                    contentScale = ContentScale.Fit,
                    placeholder = rememberAsyncImagePainter(fileExtension.resource),
                    error = rememberAsyncImagePainter(fileExtension.resource),
                    alignment = Alignment.Center
                )
            }
        }
        // Bottom-aligned in the Box, so it covers the lower 32dp of the card; percent corners are
        // taken from the shape's smaller side, here the 32dp height.
        Surface(
            modifier = Modifier
                .width(120.dp)
                .height(32.dp)
                .align(Alignment.BottomCenter),
            shape = RoundedCornerShape(bottomStartPercent = 40, bottomEndPercent = 40),
            color = Color.Black.copy(alpha = 0.2f)
        ) {

            // Inside the footer, the file name is pinned to the top and the size text to the
            // bottom-left.
            Box(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(start = 8.dp, top = 1.dp, end = 8.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Single-line file name, ellipsized in the middle and auto-sized
                    AndroidView(
                        modifier = Modifier.fillMaxWidth(),
                        factory = { context ->
                            TextView(context).apply {
                                // A platform TextView is used to get middle ellipsizing, which
                                // keeps both the start of the name and its extension. The factory
                                // runs once, and the update lambda re-applies attachment.name on
                                // each recomposition.
                                maxLines = 1
                                setSingleLine()
                                ellipsize = TextUtils.TruncateAt.MIDDLE
                                includeFontPadding = false
                                setTextColor(Color.White.toArgb())

                                // Read from the Context configuration rather than LocalDensity,
                                // but the counter-scaling is the same as in the sizes above.
                                val fontScale =
                                    context.resources.configuration.fontScale

                                // At scale 1.0 auto-sizing ranges from 8 to 12 sp. At 1.3 it
                                // ranges from 6 (8/1.3 ≈ 6.15 rounded) to 9 (12/1.3 ≈ 9.23
                                // rounded), in 1sp steps.
                                val textSize = 12f / fontScale
                                val autoSizeMaxTextSize =
                                    textSize.roundToInt()
                                val autoSizeMinTextSize =
                                    (8f / fontScale).roundToInt()

                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                    this,
                                    autoSizeMinTextSize,
                                    autoSizeMaxTextSize,
                                    1,
                                    TypedValue.COMPLEX_UNIT_SP
                                )

                                setTextSize(
                                    TypedValue.COMPLEX_UNIT_SP,
                                    textSize
                                )
                            }
                        },
                        update = { it.text = attachment.name }
                    )
                }

                Row(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 8.dp, end = 8.dp, bottom = 1.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The byte count is formatted by byteCountSI, the same formatter used for the
                    // section total.
                    Text(
                        text = byteCountSI(attachment.size),
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = TextStyle(
                            fontSize = sizeTextSize,
                            lineHeight = sizeLineHeight,
                            fontFamily = FontFamily.Default,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.02.sp,
                            color = Color.White,
                        )
                    )
                }
            }

        }
    }

}

/**
 * The lint suppression covers the MutableInteractionSource built inline in the toggle row's
 * clickable, which creates a new instance on each recomposition.
 */
@SuppressLint("UnrememberedMutableInteractionSource")
@Composable
fun MessageViewAttachmentLayout(
    message: Message,
    onAttachmentClick: (Attachment) -> Unit
) {

    // Kept with plain remember, so the list starts expanded and resets to expanded whenever this
    // composable re-enters composition.
    var attachmentExtendedMode by remember { mutableStateOf(true) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("message_attachment_section"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp),
                color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary)
            )

            // When collapsed, the list leaves composition entirely, and its scroll state is
            // discarded with it.
            if (attachmentExtendedMode) {
                ShowFullListOfAttachment(message) { onAttachmentClick(it) }
            }

            // The whole 35dp header row toggles the list; indication = null removes the ripple for
            // taps outside the buttons.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(35.dp)
                    .testTag("message_attachment_toggle")
                    .clickable(
                        interactionSource = MutableInteractionSource(),
                        indication = null,
                    ) {
                        attachmentExtendedMode = !attachmentExtendedMode
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Has empty content, so it draws nothing but still takes a button's space at the
                // row's start and toggles on tap.
                IconButton(
                    onClick = {
                        attachmentExtendedMode = !attachmentExtendedMode
                    },
                    content = {}
                )


                // Shows the localized label followed by the count, e.g. "(3) " for three
                // attachments, trailing space included.
                androidx.compose.material.Text(
                    text = "${stringResource(R.string.attachment)} (${message.attachments.size}) ",
                    modifier = Modifier.wrapContentSize(),
                    style = TextStyle(
                        fontSize = 14.sp,
                        lineHeight = 18.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.02.sp,
                        color = Color(
                            LocalAppCustomResources.current.lightModeLabelPrimary
                        ),
                    )
                )

                // The weighted spacer takes all free width, pushing the total size and the arrow
                // to the row's end.
                Spacer(Modifier.weight(1f))

                // Recomputed on every recomposition by summing all attachment sizes.
                val fullAttachmentSize: String =
                    getFullAttachmentSize(message.attachments)

                androidx.compose.material.Text(
                    text = fullAttachmentSize,
                    modifier = Modifier.wrapContentSize(),
                    style = TextStyle(
                        fontSize = 16.sp,
                        lineHeight = 21.sp,
                        fontFamily = FontFamily.Default,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.02.sp,
                        color = Color(0xFF808084),
                    ),
                )

                Box {
                    IconButton(onClick = {
                        attachmentExtendedMode = !attachmentExtendedMode
                    })
                    {
                        // Shows an up arrow while expanded and a down arrow while collapsed; the
                        // buttons only flip the flag, and this choice follows it.
                        Icon(
                            painter = painterResource(
                                if (attachmentExtendedMode) R.drawable.keyboard_arrow_up_red else R.drawable.keyboard_arrow_down_red
                            ),
                            contentDescription = "Arrow down",
                            modifier = Modifier.width(18.dp).height(18.dp),
                            tint = Color(
                                LocalAppCustomResources.current.lightModeLabelPrimary
                            ),
                        )
                    }
                }

                Spacer(Modifier.height(12.dp))

            }

            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp),
                color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary)
            )
        }
    }
}

@Composable
fun ShowFullListOfAttachment(
    message: Message,
    onAttachmentClick: (Attachment) -> Unit
) {

    val modifier = Modifier.height(100.dp)

    val state = rememberLazyListState()

    val scope = rememberCoroutineScope()

    // The content lambda below is run whenever the LazyRow rebuilds its item list. Each run
    // launches a jump back to the first item, resetting any horizontal scroll.
    LazyRow(
        modifier = modifier.fillMaxWidth().testTag("message_attachment_list"),
        state = state
    ) {
        scope.launch {
            state.scrollToItem(0)
        }

        val attachments = message.attachments

        // No key is given, so items are tracked by position in message.attachments.
        items(attachments) { attachment ->
            AttachmentDocPreview(attachment) { onAttachmentClick(it) }
        }
    }
}

/**
 * Totals the attachments' byte sizes in a Long and formats the result once. An empty list passes
 * 0; sizes of 1500 and 2500 pass 4000 to byteCountSI.
 */
fun getFullAttachmentSize(attachments: List<Attachment>): String {
    var fullAttachmentByteCount = 0L
    attachments.forEach {
        fullAttachmentByteCount += it.size
    }
    return byteCountSI(
        bytes = fullAttachmentByteCount
    )
}
