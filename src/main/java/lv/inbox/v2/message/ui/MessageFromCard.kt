/*
 * Renders the header card of an opened message: a round sender avatar, the display name, reply or
 * forward status, the received date, a "from" line with a recipient-count badge, and a toggle that
 * expands the full recipient list. The avatar comes from one of three sources, picked by
 * `avatarData`. A promotion avatar URL comes first. Next is a contact photo, shown at once from
 * `ContactPhotoCache` and then replaced by a lookup on the IO dispatcher. Last is a generated
 * letter tile, which also serves as Coil's placeholder and error image. The two callbacks are not
 * used by the header itself; they are only passed down to `FullScreenRecipients` when the expanded
 * list is shown.
 */
package lv.inbox.v2.message.ui

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lv.inbox.android.avatar.LetterTileProvider
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.util.DateUtil
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.ui.screens.ContactPhotoCache
import lv.inbox.v2.messagelist.ui.screens.promotionAvatar
import lv.inbox.v2.messagelist.ui.screens.senderName
import java.util.Locale

/**
 * Stateless apart from the expand toggle. Every label is derived from `envelope` on each
 * recomposition, so changing the envelope updates the header directly.
 */
@Composable
fun MessageFromCard(
    envelope: EnvelopeModel,
    onSendToEmail: (EmailAddress) -> Unit,
    onSearch: (EmailAddress) -> Unit
) {
    val customResources = LocalAppCustomResources.current
    val context = LocalContext.current
    // `remember` has no key here, so the expanded state persists when a different envelope is
    // composed in the same slot. It is reset only when this composable leaves the composition.
    var showFullScreenRecipients by remember {
        mutableStateOf(false)
    }
    // Null when the message has no From address. Every use below handles that case with a
    // null-safe chain.
    val firstSender = envelope.from.firstOrNull()

    // Up to two upper-case letters of the sender's name (or address) for the letter tile
    val initials = firstSender?.
    run {
        if (personal.isNullOrEmpty()) {
            address
        } else {
            personal
        }?.take(2)?.
        run {
            uppercase(Locale.ROOT)
        }
    }
    // This is not remembered, so a new tile is built on every recomposition. When there is no
    // sender, `initials` is null and an empty string is passed for both arguments.
    val letterTile = LetterTileProvider().getLetterTile(initials.orEmpty(), initials.orEmpty())
    val msguid = envelope.msguid
    // Keyed on `msguid`, so the address is taken again only when a different message is shown.
    val senderEmail = remember(msguid) { envelope.from.firstOrNull()?.address }
    val promotionAvatarUrl = remember(msguid) {
        promotionAvatar(envelope, null)
    }
    ContactPhotoCache.ensureObserver(context)
    // The cache is read only when there is a sender address and no promotion URL. Otherwise this
    // stays null, and the lookup below is skipped too.
    val cachedContactPhotoUri = remember(senderEmail) {
        if (!senderEmail.isNullOrBlank() && promotionAvatarUrl.isNullOrBlank()) {
            ContactPhotoCache.get(senderEmail)
        } else {
            null
        }
    }
    // The state starts with the cached URI, so a known photo appears on the first frame. The
    // coroutine restarts whenever `senderEmail` changes. The lookup result, even a null one,
    // overwrites the cached value.
    val contactPhotoUri by produceState<Uri?>(initialValue = cachedContactPhotoUri, key1 = senderEmail) {
        val email = senderEmail
        // The same guard as the cache read. Returning early leaves the value at its initial null,
        // so a promotion URL or the letter tile wins.
        if (email.isNullOrBlank() || !promotionAvatarUrl.isNullOrBlank()) {
            return@produceState
        }
        // The lookup runs on `Dispatchers.IO`, which keeps it off the main thread. The assignment
        // to `value` happens back in the producer's context.
        value = withContext(Dispatchers.IO) {
            contactPhotoUriLookup(context, email)
        }
    }
    // Precedence is promotion URL, then contact photo, then tile. With a promotion URL and a
    // contact photo both present, the URL is shown. Typed as `Any` because Coil's `data` accepts
    // each of these kinds.
    val avatarData: Any = promotionAvatarUrl ?: contactPhotoUri ?: letterTile

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.Center
    ) {
        Column {
            // Internal emails have no "from" line, so the single text row is centred against the
            // avatar. Otherwise the texts align to the top.
            Row(
                verticalAlignment = if (envelope.internalEmail) {
                    Alignment.CenterVertically
                } else {
                    Alignment.Top
                },
                modifier = Modifier
                    .wrapContentHeight()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {}
                    )
                    .pointerInput(Unit) {
                        // Together with the no-op, indication-free `clickable` above, this absorbs
                        // presses on the header without a ripple or any action.
                        detectTapGestures(onPress = { })
                    }
            ) {
                // Using the tile as placeholder and error image means a letter avatar shows while
                // a URL or URI loads and if loading fails.
                val image = ImageRequest.Builder(LocalContext.current)
                    .data(avatarData)
                    .placeholder(letterTile)
                    .error(letterTile)
                    .build()
                Image(
                    painter = rememberAsyncImagePainter(image),
                    contentDescription = "Sender avatar",
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                )

                // Takes all width left after the 38 dp avatar, so the text rows below can
                // ellipsize instead of pushing off screen.
                Column(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .weight(1f)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Outbox messages show their recipients instead of the sender
                        val displayName =
                            if (envelope.folder.lowercase(Locale.getDefault()) == "Outbox".lowercase(Locale.getDefault()) ||
                                envelope.folder.lowercase(Locale.getDefault()) == "INBOX/outbox".lowercase(Locale.getDefault())
                            ) {
                                " " + envelope.to.senderName()
                            } else {
                                // A non-empty display name is used first, then the bare address,
                                // then an empty string. The Outbox branch adds a leading space,
                                // which this branch does not.
                                envelope.from.firstOrNull()?.personal?.takeUnless { it.isEmpty() }
                                    ?: envelope.from.firstOrNull()?.address
                                    ?: ""
                            }
                        // `fill = false` lets the name shrink with an ellipsis but not grow past
                        // its own width, so the date group keeps its space at the end.
                        Text(
                            text = displayName,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier
                                .weight(1f, fill = false)
                                .padding(end = 8.dp),
                            style = TextStyle(
                                color = Color(customResources.lightModeLabelPrimary),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(400),
                                fontFamily = FontFamily.Default,

                                letterSpacing = 0.02.sp,
                                lineHeight = (21).sp,
                            )
                        )
                        Row(
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Only one icon is drawn. When both flags are set, the reply arrow and
                            // the "Replied" description win.
                            if (Envelope.isAnswered(envelope.flags) || Envelope.isForward(envelope.flags)) {
                                Image(
                                    painter = painterResource(
                                        id = if (Envelope.isAnswered(envelope.flags)) {
                                            lv.inbox.mailapp.theme.R.drawable.reply_arrow_message_view
                                        } else {
                                            lv.inbox.mailapp.theme.R.drawable.reply_messagelist_icon
                                        }
                                    ),
                                    contentDescription = if (Envelope.isAnswered(envelope.flags)) {
                                        "Replied"
                                    } else {
                                        "Forwarded"
                                    },
                                    modifier = Modifier.padding(end = 4.dp),
                                    contentScale = ContentScale.None
                                )
                            }
                            // Falls back to `envelope.date` when no received time is stored. The
                            // parsed value is formatted relative to `context` by `DateUtil`.
                            Text(
                                text = DateUtil.dateToString(
                                    Envelope.getRecievedDateTimeDateTime(
                                        envelope.recievedDateTime ?: envelope.date
                                    ),
                                    context
                                ).toString(),
                                style = TextStyle(
                                    color = Color(customResources.lightModeLabelSecondary),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight(400),
                                    fontFamily = FontFamily.Default,

                                    letterSpacing = 0.02.sp,
                                    lineHeight = (14).sp,
                                )
                            )
                        }
                    }
                    // Fixed gap between the name/date row and the "from" row.
                    Spacer(Modifier.height(4.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Internal emails omit the whole sender block and recipient badge. The
                        // spacer in the else branch keeps the expand arrow at the end.
                        if (!envelope.internalEmail) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 8.dp)
                            ) {
                                // Localized "from" label, drawn in the primary colour. The address
                                // or recipient names follow it in secondary colour.
                                Text(
                                    text = stringResource(lv.inbox.mailapp.R.string.from),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = TextStyle(
                                        color = Color(customResources.lightModeLabelPrimary),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight(400),
                                        fontFamily = FontFamily.Default,
                                        letterSpacing = 0.02.sp,
                                        lineHeight = (21).sp,
                                    )
                                )
                                // Outbox messages show their recipients instead of the sender's address
                                val senderLabel =
                                    if (envelope.folder.lowercase(Locale.getDefault()) == "Outbox".lowercase(Locale.getDefault()) ||
                                        envelope.folder.lowercase(Locale.getDefault()) == "INBOX/outbox".lowercase(Locale.getDefault())
                                    ) {
                                        // No leading space here, unlike the name row above,
                                        // because the `Text` below adds it to both branches.
                                        envelope.to.senderName()
                                    } else {
                                        // Only the bare address is shown here, never the display
                                        // name, and it is empty when there is no sender.
                                        envelope.from.firstOrNull()?.address ?: ""
                                    }
                                // Weighted so that long address lists ellipsize and leave room for
                                // the badge beside them.
                                Text(
                                    text = " " + senderLabel,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    modifier = Modifier.weight(1f),
                                    style = TextStyle(
                                        color = Color(customResources.lightModeLabelSecondary),
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight(400),
                                        fontFamily = FontFamily.Default,
                                        letterSpacing = 0.02.sp,
                                        lineHeight = (21).sp
                                    )
                                )
                                // Counts every recipient across To, Cc and Bcc. For example, 1 To
                                // plus 2 Cc gives 3, so the badge reads "+3".
                                val receiverCount =
                                    envelope.to.size + envelope.cc.size + envelope.bcc.size
                                // A single recipient, or none, gives no badge. The badge shows the
                                // full total, not the count beyond the first.
                                if (receiverCount > 1) {
                                    Box(
                                        contentAlignment = Alignment.Center,
                                        modifier = Modifier
                                            .wrapContentSize()
                                            .padding(start = 4.dp)
                                            .background(
                                                color = Color(0xFFE6E6E6),
                                                shape = RoundedCornerShape(4.dp)
                                            )
                                    ) {
                                        Text(
                                            text = "+$receiverCount", modifier = Modifier.padding(
                                                horizontal = 6.dp,
                                                vertical = 2.dp
                                            ),
                                            style = TextStyle(
                                                color = Color(0xFF808084),
                                                fontSize = 15.sp,
                                                fontWeight = FontWeight(400),
                                                fontFamily = FontFamily.Default,
                                                letterSpacing = 0.03.sp,
                                                lineHeight = (20).sp
                                            )
                                        )
                                    }
                                }
                            }
                        } else {
                            // Fills the row so the arrow icon stays right-aligned when the sender
                            // block is hidden.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                        // This is the only control on the header that does something. It toggles
                        // the recipient list below and has its own click region.
                        Icon(
                            modifier = Modifier
                                .padding(start = 4.dp)
                                .size(20.dp)
                                .clickable {
                                    // Flipping the flag triggers an animated show or hide of the
                                    // recipient list.
                                    showFullScreenRecipients = !showFullScreenRecipients
                                },
                            painter = painterResource(id = lv.inbox.mailapp.theme.R.drawable.down_arrow_icon),
                            contentDescription = "Full list icon", tint = Color.Gray
                        )
                    }
                }
            }

            // The expanded list sits in the outer column under the whole header row, so it spans
            // the full width, including under the avatar.
            AnimatedVisibility(visible = showFullScreenRecipients) {
                // Each lambda just forwards the chosen address to this composable's caller. The
                // list is composed only while it is visible.
                FullScreenRecipients(
                    envelope,
                    { onSendToEmail(it) },
                    { onSearch(it) }
                )
            }
        }
    }
}
