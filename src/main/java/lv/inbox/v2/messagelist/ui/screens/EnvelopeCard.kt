/*
 * Renders one message-list row as a Material card with an avatar, sender or recipient name, date,
 * subject, an outbox status line and a scrolling strip of label chips. EnvelopeCard works out the
 * read state, card shape, colors and a letter-tile drawable, then hands them to EnvelopeAvatar and
 * EnvelopeContent. Read state comes from Envelope.isUnseen on the flags. It picks the unRead or
 * read half of the optional promotion in promotionAvatar, containerShape, containerColor and
 * textColor. Sent and outbox folders build the tile, contact photo and name from the first
 * recipient; other folders use the first sender. Taps either toggle selection through the selected
 * callback or open the message, depending on whether anything is already selected.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lv.inbox.android.avatar.LetterTileProvider
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.theme.R as ThemeR
import lv.inbox.mailapp.util.DateUtil
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.promotion.data.ReadUnreadItemList

/**
 * Builds the card for one envelope. A tap on the row calls selected(msguid) while hasSelectedItems
 * is true, and onMessageClick otherwise. A long press always calls selected, so the first long
 * press is what starts a selection. Labels are drawn below the row, outside the clickable area.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EnvelopeCard(
    compactMode: Boolean = false,
    messageListLeadingStyle: String? = "modern",
    modifier: Modifier,
    envelope: EnvelopeModel,
    promotion: ReadUnreadItemList?,
    userLabelList: List<UserLabel>,
    selected: (Long) -> Unit,
    isSelected: Boolean,
    hasSelectedItems: Boolean = false,
    onMessageClick: (EnvelopeModel) -> Unit
) {
    val context = LocalContext.current
    val isUnread = Envelope.isUnseen(envelope.flags)
    // Keeps the first label for each _id, so two entries with the same id give one chip. The
    // result is remembered against the list instance, so a new list with equal contents still
    // recomputes.
    val displayedLabels = remember(userLabelList) {
        userLabelList
            .distinctBy { it._id }
    }
    // A selected card always uses the theme's medium shape, ignoring the promotion. Unselected
    // cards get their shape from containerShape.
    val cardShape = if (isSelected) {
        MaterialTheme.shapes.medium
    } else {
        containerShape(envelope, promotion)
    }
    val containerColor = containerColor(envelope, promotion)
    // Unread text uses the primary label color and read text the secondary one. This value is also
    // the fallback that textColor returns when the promotion gives no usable text color.
    val fontColor = if (isUnread) {
        Color(LocalAppCustomResources.current.lightModeLabelPrimary)
    } else {
        Color(LocalAppCustomResources.current.lightModeLabelSecondary)
    }
    // Selection overrides any promotion text color, so a selected row shows only the plain read or
    // unread color.
    val textColor = if (isSelected) {
        fontColor
    } else {
        textColor(envelope, promotion, fontColor)
    }
    // Weight 500 for unread and 400 for read. It is passed to every text in EnvelopeContent,
    // including the date and the outbox status.
    val textStyle = FontWeight(
        weight = if (isUnread) {
            500
        } else {
            400
        }
    )
    // In the sent and outbox folders the tile is built from the first recipient; everywhere else
    // from the first sender. This matches the name rule used in EnvelopeContent.
    val showsRecipient = envelope.folder == "INBOX/sent" ||
        envelope.folder.equals("Outbox", ignoreCase = true) ||
        envelope.folder.equals("INBOX/outbox", ignoreCase = true)
    // Initials come from the first address of the chosen list. An empty list gives "" (see
    // getInitialsPlaceholder).
    val placeholderConfig =
        if (showsRecipient) {
            getInitialsPlaceholder(envelope.to)
        } else {
            getInitialsPlaceholder(envelope.from)
        }
    // The tile's address falls back to the initials string when the list is empty or the first
    // address is null. For example, an empty `to` list in the sent folder gives "" for both
    // values.
    val userAddress =
        if (showsRecipient) {
            envelope.to.firstOrNull()?.address
        } else {
            envelope.from.firstOrNull()?.address
        } ?: placeholderConfig
    // The drawable is rebuilt only when the initials, the address or the leading style change. The
    // style "gray_scale" passes true as the third argument; every other style, including null,
    // passes false.
    val letterTileDrawable = remember(placeholderConfig, userAddress, messageListLeadingStyle) {
        LetterTileProvider().getLetterTile(
            placeholderConfig,
            userAddress,
            (messageListLeadingStyle == "gray_scale")
        )
    }
    // Coroutines launched from the click handlers run in this scope, which is tied to the card's
    // time in composition.
    val coroutineScope = rememberCoroutineScope()

    // The tag embeds the message uid, e.g. msguid 42 gives "envelope_card_42".
    Card(
        modifier = modifier.testTag("envelope_card_${envelope.msguid}"),
        shape = cardShape,
        colors = CardDefaults.cardColors(
            containerColor = containerColor
        ),
    ) {

        // The 8.dp rounding and the selection background apply only while selected; unselected
        // rows are clipped with 0.dp corners.
        Box(
            modifier = Modifier
                .wrapContentSize()
                .clip(
                    RoundedCornerShape(
                        if (isSelected) {
                            8.dp
                        } else {
                            0.dp
                        }
                    )
                )
                .background(
                    if (isSelected) {
                        Color(LocalAppCustomResources.current.messageListSelected)
                    } else {
                        Color(8060698)
                    }
                ),
            contentAlignment = Alignment.Center
        )
        {
            // Remembered so the same interaction source survives recompositions. Together with
            // indication = null, the row shows no ripple on press.
            val interactionSource = remember { MutableInteractionSource() }

            // The clickable area is the padded row holding the avatar and text. onClick reads
            // hasSelectedItems at tap time, so the same tap opens or selects depending on the
            // current selection state.
            Row(
                modifier = Modifier
                    .padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
                    .wrapContentHeight()
                    .combinedClickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onLongClick = {
                            coroutineScope.launch { selected(envelope.msguid) }
                        },
                        onClick = {
                            if (hasSelectedItems) {
                                selected(envelope.msguid)
                            } else {
                                coroutineScope.launch { onMessageClick(envelope) }
                            }
                        }
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The avatar's own click always toggles selection, even when nothing is selected
                // yet, unlike a tap on the rest of the row.
                EnvelopeAvatar(
                    compactMode = compactMode,
                    messageListLeadingStyle = messageListLeadingStyle,
                    isSelected = isSelected,
                    promotion = promotion,
                    envelope = envelope,
                    placeholder = letterTileDrawable,
                    onClick = { selected(envelope.msguid) }
                )

                // 12.dp gap between the 38.dp avatar area and the text column.
                Spacer(Modifier.width(12.dp))

                EnvelopeContent(
                    envelope = envelope,
                    context = context,
                    fontColor = textColor,
                    fontWeight = textStyle
                )
            }
        }

        // The chip row is composed only when at least one label remains after deduplication. It
        // scrolls horizontally when the chips are wider than the card.
        if (displayedLabels.isNotEmpty()) {

            val scrollState = rememberScrollState()

            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = 62.dp, end = 16.dp)
                    .horizontalScroll(scrollState),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip gets an empty click handler, so tapping a label does nothing beyond
                // consuming the tap.
                displayedLabels.forEach { label ->
                    EnvelopeLabelChip(
                        userLabel = label,
                        onClick = {

                        }
                    )
                }
            }
        }
    }
}

/**
 * Draws the leading element of a row. In compact mode nothing is drawn. With the "checkboxes"
 * style it shows the checkbox, and when selected it shows a check image. Otherwise it shows the
 * promotion avatar, then a contact photo, then the letter tile. Every variant calls onClick when
 * tapped.
 */
@Composable
private fun EnvelopeAvatar(
    compactMode: Boolean,
    messageListLeadingStyle: String?,
    isSelected: Boolean,
    promotion: ReadUnreadItemList?,
    envelope: EnvelopeModel,
    placeholder: Drawable,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on the fields that identify the message, its flags and the promotion, so a changed
    // read state recomputes the URL.
    val avatarUrl =
        remember(
            envelope.account,
            envelope.folder,
            envelope.msguid,
            envelope.flags,
            envelope.promotion,
            promotion
        ) { promotionAvatar(envelope, promotion) }

    // 38.dp converted to pixels for the current density, e.g. 114 px at density 3.0. The same size
    // is used for the tile bitmap and the image request.
    val avatarSize = LocalDensity.current.run { 38.dp.roundToPx() }
    // Rasterises the tile drawable into a square ARGB_8888 bitmap once per drawable and pixel
    // size, instead of on every recomposition.
    val placeholderPainter =
        remember(placeholder, avatarSize) {
            val bitmap =
                placeholder.toBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888)
            BitmapPainter(bitmap.asImageBitmap())
        }

    // Contact photo support
    val senderEmail = remember(envelope.account, envelope.folder, envelope.msguid, envelope.from, envelope.to) {
        // Same folder rule as showsRecipient in EnvelopeCard. The result is null when the chosen
        // list is empty or its first address is null.
        if (envelope.folder == "INBOX/sent" || envelope.folder.equals("Outbox", ignoreCase = true) ||
            envelope.folder.equals("INBOX/outbox", ignoreCase = true)
        ) {
            envelope.to.firstOrNull()?.address
        } else {
            envelope.from.firstOrNull()?.address
        }
    }

    // Register the contacts observer when the contacts permission is granted.
    if (ContextCompat.checkSelfPermission(
            context, android.Manifest.permission.READ_CONTACTS
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
    ) {
        // The permission is checked on each composition, so a permission granted later takes
        // effect on the next recomposition of this avatar.
        ContactPhotoCache.ensureObserver(context)
    }

    // Only query contacts when there is no provider avatar URL (promotionAvatar is null/blank).
    // The cached value seeds produceState, which resolves the photo in the background.
    val contactPhotoFromCache = remember(senderEmail) {
        // Returns null when there is no address or the promotion already supplies a non-blank
        // avatar URL. Otherwise it reads ContactPhotoCache synchronously.
        if (senderEmail.isNullOrBlank() || !avatarUrl.isNullOrBlank()) {
            null
        } else {
            ContactPhotoCache.get(senderEmail)
        }
    }
    // The producer restarts only when senderEmail changes. ContactPhotoCache.resolve runs on
    // Dispatchers.IO, and its result, even null, replaces the cached seed value.
    val contactPhotoUri by produceState<Uri?>(
        initialValue = contactPhotoFromCache,
        senderEmail
    ) {
        // On an early return the state keeps its initial value, which is null for the same
        // conditions.
        if (senderEmail.isNullOrBlank() || !avatarUrl.isNullOrBlank()) return@produceState
        value = withContext(Dispatchers.IO) { ContactPhotoCache.resolve(context, senderEmail) }
    }

    // In compact mode the avatar slot is empty, so the text column starts right after the row
    // padding and the 12.dp spacer.
    if (!compactMode) {
        if (messageListLeadingStyle == "checkboxes") {
            EnvelopeSelectionCheckbox(
                isSelected = isSelected,
                onClick = onClick
            )
        } else if (isSelected) {
            // The selected avatar is a circular 38.dp surface holding the check image on the
            // checkbox color. Tapping it calls onClick again, which toggles the selection off.
            Surface(
                modifier = Modifier.size(38.dp),
                shape = CircleShape
            ) {
                Image(
                    painter = painterResource(R.drawable.vector_check),
                    contentDescription = "Avatar is selected",
                    modifier = Modifier
                        .size(38.dp)
                        .clickable(onClick = onClick)
                        .background(Color(LocalAppCustomResources.current.messageListCheckBox))
                )
            }
        } else {
            val avatarModifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .clickable(onClick = onClick)
            // Use provider avatar first; fall back to contact photo
            val resolvedAvatarUrl = avatarUrl?.takeIf { it.isNotBlank() } ?: contactPhotoUri?.toString()
            if (!resolvedAvatarUrl.isNullOrBlank()) {
                // The request is remembered per URL and placeholder. It is sized to avatarSize,
                // shows the tile while loading and on error, and turns crossfade off so recycled
                // rows don't animate.
                val request =
                    remember(resolvedAvatarUrl, placeholder) {
                        ImageRequest.Builder(context)
                            .data(resolvedAvatarUrl)
                            .size(avatarSize)
                            .crossfade(false)
                            .placeholder(placeholder)
                            .error(placeholder)
                            .build()
                    }

                Image(
                    painter = rememberAsyncImagePainter(request),
                    contentDescription = "Avatar",
                    modifier = avatarModifier
                )
            } else {
                Image(
                    painter = placeholderPainter,
                    contentDescription = "Avatar",
                    modifier = avatarModifier
                )
            }
        }
    }
}

/**
 * Draws a square checkbox in a 38.dp tap target, so checkbox mode takes the same width as the
 * avatar. Selected: a 20.dp box filled and bordered with the checkbox color, plus a 16.dp check.
 * Unselected: a transparent box with a separator-colored border.
 */
@Composable
private fun EnvelopeSelectionCheckbox(
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(0.dp)
    val selectedColor = Color(LocalAppCustomResources.current.messageListCheckBox)
    val borderColor =
        if (isSelected) {
            selectedColor
        } else {
            Color(LocalAppCustomResources.current.lightModeSeparatorSecondary)
        }

    Box(
        modifier =
            Modifier
                .size(38.dp)
                .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier =
                Modifier
                    .size(20.dp)
                    .clip(shape)
                    .border(width = 1.5.dp, color = borderColor, shape = shape)
                    .background(
                        color = if (isSelected) selectedColor else Color.Transparent,
                        shape = shape
                    ),
            contentAlignment = Alignment.Center
        ) {
            if (isSelected) {
                Image(
                    painter = painterResource(R.drawable.vector_check),
                    contentDescription = "Message is selected",
                    modifier = Modifier.size(16.dp)
                )
            }
        }
    }
}

/**
 * Draws one label as a rounded 4.dp chip with no ripple. Its background comes from labelColor
 * parsed as an Android color string, e.g. "#FFCC00".
 */
@Composable
fun EnvelopeLabelChip(userLabel: UserLabel, onClick: () -> Unit) {
    val color = Color(AndroidColor.parseColor(userLabel.labelColor))
    val interactionSource = remember { MutableInteractionSource() }

    Row(
        modifier =
            Modifier.wrapContentHeight()
                .background(color, RoundedCornerShape(4.dp))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null, // Disables the grey click effect
                    onClick = onClick
                ),
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Only the label whose _id equals IMPORTANT_ID gets an icon. The icon resource is looked
        // up among LabelChipIcon entries by that id, with unread_circle_icon used when no entry
        // matches.
        if (userLabel._id == IMPORTANT_ID) {
            val labelIcon =
                LabelChipIcon.entries.find { it.id == userLabel._id }?.iconResource
                    ?: ThemeR.drawable.unread_circle_icon

            // Shared vector icon for labels that require one.
            Icon(
                painter = painterResource(labelIcon),
                contentDescription = "Label icon",
                modifier = Modifier.padding(start = 4.dp, top = 1.dp, bottom = 1.dp),
                tint = Color.Black
            )
        }

        // A label with a null name shows no text, only its colored background and any icon. The
        // IMPORTANT_ID label's text is black; all other labels use the primary label color.
        userLabel.labelName?.let {
            Text(
                text = it,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                style = TextStyle(
                    color = if (userLabel._id == IMPORTANT_ID) {
                        Color.Black
                    } else {
                        Color(LocalAppCustomResources.current.lightModeLabelPrimary)
                    },
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.03.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp
                )
            )
        }
    }
}
/**
 * Lays out the text column. The first row holds the unread marker, the name, an answered or
 * forwarded icon and the date. Next come a 4.dp gap and the subject row with an attachment icon.
 * Outbox folders add a red status row last.
 */
@Composable
private fun EnvelopeContent(
    envelope: EnvelopeModel,
    context: Context,
    fontColor: Color,
    fontWeight: FontWeight
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        val isUnread = Envelope.isUnseen(envelope.flags)
        // "INBOX/sent" is matched exactly, while the two outbox names are compared after
        // lowercasing both sides with the default locale. Sent and outbox show the first
        // recipient; every other folder shows the first sender.
        val name =
            if (envelope.folder == "INBOX/sent") {
                envelope.to.senderName()
            } else {
                if (envelope.folder.lowercase(
                        java.util.Locale.getDefault()
                    ) != "Outbox".lowercase(java.util.Locale.getDefault()) &&
                    envelope.folder.lowercase(java.util.Locale.getDefault()) !=
                    "INBOX/outbox".lowercase(
                        java.util.Locale.getDefault()
                    )
                ) {
                    envelope.from.senderName()
                } else {
                    envelope.to.senderName()
                }
            }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Unread messages get the label_reply image before the name.
            if (isUnread) {
                Image(
                    painter = painterResource(id = ThemeR.drawable.label_reply),
                    contentDescription = "Reply img",
                    modifier = Modifier.padding(end = 4.dp),
                    contentScale = ContentScale.None
                )
            }
            // weight(1f) gives the name all width left after the icons and date, so a long name is
            // cut with an ellipsis instead of pushing the date off the row.
            Text(
                text = name,
                modifier = Modifier.weight(1f),
                style = TextStyle(
                    color = fontColor,
                    fontSize = 18.sp,
                    fontWeight = fontWeight,
                    letterSpacing = .02.sp,
                    lineHeight = 23.sp
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Answered takes precedence: a message flagged both answered and forwarded shows
            // reply_arrow_message_view.
            if (Envelope.isAnswered(envelope.flags) || Envelope.isForward(envelope.flags)) {
                Image(
                    painter = painterResource(
                        id = if (Envelope.isAnswered(envelope.flags)) {
                            ThemeR.drawable.reply_arrow_message_view
                        } else {
                            ThemeR.drawable.reply_messagelist_icon
                        }
                    ),
                    contentDescription = "Reply img",
                    modifier = Modifier.padding(end = 4.dp),
                    contentScale = ContentScale.None
                )
            }
            // The received time is used when present, with the envelope date as the fallback.
            // DateUtil formats the result with the context.
            val dateTime = DateUtil.dateToString(
                Envelope.getRecievedDateTimeDateTime(
                    envelope.recievedDateTime
                        ?: envelope.date
                ),
                context
            )

            Text(
                text = dateTime.toString(),
                style = TextStyle(
                    color = fontColor,
                    fontSize = 14.sp,
                    fontWeight = fontWeight,
                    letterSpacing = .02.sp,
                    lineHeight = 16.sp
                )
            )
        }
        // The subject that follows counts as blank when empty or all whitespace, and is then
        // replaced by the no_subject string in parentheses.
        Spacer(modifier = Modifier.height(4.dp))

        // Subject
        val subject = if (envelope.subject.isBlank()) "(" + stringResource(R.string.no_subject) + ")" else envelope.subject
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // The attachment icon sits before the subject, which takes the remaining width and is
            // ellipsized to one line.
            if (envelope.hasAttachments) {
                Image(
                    painter = painterResource(id = ThemeR.drawable.attachments_messagelist_icon),
                    contentDescription = "Attachment",
                    modifier = Modifier.padding(end = 4.dp),
                    contentScale = ContentScale.None
                )
            }
            Text(
                text = subject,
                maxLines = 1,
                modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    color = fontColor,
                    fontSize = 16.sp,
                    fontWeight = fontWeight,
                    letterSpacing = .02.sp,
                    lineHeight = 23.sp
                )
            )
        }
        // An outbox folder ("Outbox" or "INBOX/outbox", ignoring case) shows this status line.
        // The first flag is shown in red, or "Error" when the flag list is empty.
        if (envelope.folder.lowercase(java.util.Locale.getDefault()) ==
            "Outbox".lowercase(java.util.Locale.getDefault()) ||
            envelope.folder.lowercase(java.util.Locale.getDefault()) ==
            "INBOX/outbox".lowercase(java.util.Locale.getDefault())
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                val flags = envelope.flags.getOrNull(0) ?: "Error"
                Text(
                    text = flags,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(
                        color = Color.Red,
                        fontSize = 16.sp,
                        fontWeight = fontWeight,
                        letterSpacing = .02.sp,
                        lineHeight = 23.sp
                    )
                )
            }
        }
    }
}

/**
 * Builds up to two uppercase initials from the first address. Two or more words in the display
 * name give their first letters, e.g. "Support Team" gives "ST". A single word gives its first two
 * characters, e.g. "billing" gives "BI". With no display name, or a non-letter symbol above ASCII
 * in it, the first two characters of the address are used. An empty list gives "".
 */
fun getInitialsPlaceholder(addresses: List<EmailAddress>): String {
    val firstEmail = addresses.firstOrNull() ?: return ""
    val personal = firstEmail.personal?.takeIf { it.isNotBlank() }
    val hasNonAscii = personal?.any {
        it.code > 0x1F000 || !it.isLetter() && !it.isWhitespace() && it > '\u007f'
    } ?: false
    if (!hasNonAscii && personal != null) {
        // Splits on runs of whitespace after trimming, so "Support  Desk Team" still gives the
        // parts Support, Desk, Team. Only the first two are used, giving "SD".
        val parts = personal.trim().split("\\s+".toRegex()).filter { it.isNotBlank() }
        if (parts.size >= 2) {
            val initials = parts.take(2).mapNotNull { it.firstOrNull() }.joinToString(separator = "")
            if (initials.length >= 2) {
                return initials.take(2).uppercase()
            }
        }
    }
    // A null address becomes "", so the fallback may be empty, and take(2) on a one-character
    // string keeps that single character.
    val addressText = firstEmail.address ?: ""
    val fallback = when {
        hasNonAscii -> addressText
        personal != null -> personal
        else -> addressText
    }.take(2)
    return fallback.uppercase()
}

/**
 * Returns the first entry's display name unless it is null or blank, then its address, then "" for
 * an empty list or a null address.
 */
fun List<EmailAddress>.senderName(): String {
    val name = firstOrNull()?.personal?.ifBlank { null }
    return name ?: (firstOrNull()?.address ?: "")
}

/**
 * Unread messages take icoUnread from the unRead half and read messages take icoRead from the read
 * half. The result is null when the promotion or that half is missing.
 */
fun promotionAvatar(envelope: EnvelopeModel, promotion: ReadUnreadItemList?): String? {
    val isUnread = Envelope.isUnseen(envelope.flags)
    return if (isUnread) {
        promotion?.unRead?.icoUnread
    } else {
        promotion?.read?.icoRead
    }
}

/**
 * Resolves a device contact photo URI for the given email address.
 *
 * @deprecated Use [ContactPhotoCache.resolve].
 */
@Deprecated(
    message = "Use ContactPhotoCache.resolve()",
    replaceWith = ReplaceWith("ContactPhotoCache.resolve(context, email)")
)
/**
 * Delegates straight to ContactPhotoCache.resolve with the same arguments.
 */
fun resolveContactPhotoUri(context: Context, email: String): android.net.Uri? =
    lv.inbox.v2.messagelist.ui.screens.ContactPhotoCache.resolve(context, email)

/**
 * Only an unread message whose promotion has an unRead part gets the large theme shape. Every
 * other combination, including read or no promotion, gets extraSmall.
 */
@Composable
fun containerShape(envelope: EnvelopeModel, promotion: ReadUnreadItemList?): CornerBasedShape {
    val isUnread = Envelope.isUnseen(envelope.flags)
    val shape =
        if (isUnread) {
            promotion?.unRead?.let {
                MaterialTheme.shapes.large
            }
                ?: MaterialTheme.shapes.extraSmall
        } else {
            promotion?.read?.let {
                MaterialTheme.shapes.extraSmall
            }
                ?: MaterialTheme.shapes.extraSmall
        }

    return shape
}

/**
 * Picks backgroundUnread or backgroundRead by read state. A missing value or one that parseColor
 * rejects with IllegalArgumentException gives Transparent, so the card shows no promotion
 * background.
 */
fun containerColor(envelope: EnvelopeModel, promotion: ReadUnreadItemList?): Color {
    val isUnread = Envelope.isUnseen(envelope.flags)
    val containerColorHex =
        if (isUnread) {
            promotion?.unRead?.backgroundUnread
        } else {
            promotion?.read?.backgroundRead
        }
    return containerColorHex?.let {
        try {
            Color(AndroidColor.parseColor(it))
        } catch (e: IllegalArgumentException) {
            Color.Transparent
        }
    } ?: Color.Transparent
}

/**
 * Same lookup as containerColor but with textUnread or textRead. A missing or unparseable value
 * returns the caller's fallback, which EnvelopeCard sets to the read or unread label color.
 */
fun textColor(envelope: EnvelopeModel, promotion: ReadUnreadItemList?, fallback: Color): Color {
    val isUnread = Envelope.isUnseen(envelope.flags)
    val containerColorHex =
        if (isUnread) {
            promotion?.unRead?.textUnread
        } else {
            promotion?.read?.textRead
        }
    return containerColorHex?.let {
        try {
            Color(AndroidColor.parseColor(it))
        } catch (e: IllegalArgumentException) {
            fallback
        }
    } ?: fallback
}



/**
 * Preview that opens JetPackComposeTheme with the "light" argument.
 */
@Preview(showBackground = true)
@Composable
fun EnvelopeCardPreview() {
    JetPackComposeTheme(
        "light"
    ) {

    }
}
