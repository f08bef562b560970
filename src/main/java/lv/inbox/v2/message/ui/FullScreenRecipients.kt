/*
 * Renders the header of an opened message: a date row, then a height-capped scrolling list of
 * labelled address rows for sender, recipients, copies and blind copies. The single composable
 * reads everything from one EnvelopeModel and hands each address to EmailAddressWithDropdown,
 * passing onSend and onSearch through unchanged. Outbox folders are handled separately: their date
 * is formatted from the received or fallback date, and their sender field is decoded from JSON.
 * Every label sits in a 50 dp column, and each further address row starts with a 50 dp spacer so
 * it lines up under the first address.
 */
package lv.inbox.v2.message.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.collections.drop
import kotlin.collections.first
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.mailapp.util.DateUtil
import lv.inbox.v2.messagelist.model.EmailAddress
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel

// Full-screen recipients block: lays out the date, sender, recipient, copy and blind-copy rows.
@Composable
fun FullScreenRecipients(
    envelope: EnvelopeModel,
    onSend: (EmailAddress) -> Unit,
    onSearch: (EmailAddress) -> Unit
){

    // Read here at the top of the composable because DateUtil.dateToString needs a context in the
    // outbox branch of the date value below.
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(modifier = Modifier.height(4.dp))
        // The outbox test on the date value lowercases both sides with the default locale, so
        // "Outbox", "OUTBOX" and "inbox/OUTBOX" all match. In that branch recievedDateTime is used
        // when non-null, otherwise envelope.date, and the formatted result is turned into a
        // string. Any other folder shows envelope.datetime as given.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label is held to 50 dp on one line and ellipsized, so a long translated word is
            // cut off instead of pushing the date value sideways.
            Text(
                text = stringResource(R.string.date),
                modifier = Modifier
                    .width(50.dp)
                    ,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 21.sp,
                    // 14 letter space 0.02px/ line spacing 21
                )
            )
            // Outbox messages show the received date, others their own datetime
            Text(
                text = if(envelope.folder.lowercase(Locale.getDefault())=="Outbox".lowercase(Locale.getDefault()) || envelope.folder.lowercase(Locale.getDefault())=="INBOX/outbox".lowercase(Locale.getDefault()) ) DateUtil.dateToString(
                    Envelope.getRecievedDateTimeDateTime(envelope.recievedDateTime ?: envelope.date), context).toString() else envelope.datetime,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                style = TextStyle(
                    color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    fontFamily = FontFamily.Default,
                    letterSpacing = 0.02.sp,
                    lineHeight = 21.sp,
                    // 14 letter space 0.02px/ line spacing 21
                )
            )
        }
        // The date row sits outside the scrolling column below, so it stays visible while the
        // address list scrolls.
        Spacer(modifier = Modifier.height(8.dp))

        // The address list grows with its content up to 210 dp and then scrolls inside that
        // height. rememberScrollState keeps the scroll offset across recompositions.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 210.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // The whole sender block, trailing spacer included, is skipped when from is empty, so
            // from[0] is only read when at least one entry exists. Only the first sender is shown;
            // any further entries in from are not rendered.
            if (envelope.from.isNotEmpty()) {
                // For outbox folders the first sender's address string is decoded with
                // ignoreUnknownKeys, so extra JSON fields are skipped. The first decoded address
                // is shown. Malformed JSON makes decodeFromString throw, and an empty decoded list
                // makes first() throw.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.from),
                        modifier = Modifier
                            .width(50.dp)
                            ,
                            overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.Default,
                            letterSpacing = 0.02.sp,
                            lineHeight = 21.sp,
                            // 14 letter space 0.02px/ line spacing 21
                        )
                    )

                    // In outbox folders the sender address holds a JSON list of addresses
                    EmailAddressWithDropdown(emailAddress =
                    if(envelope.folder.lowercase(Locale.getDefault()) == "Outbox".lowercase(Locale.getDefault()) || envelope.folder.lowercase(Locale.getDefault())=="INBOX/outbox".lowercase(Locale.getDefault())) Json { ignoreUnknownKeys = true }.decodeFromString(
                        ListSerializer(EmailAddress.serializer()),
                        envelope.from[0].address
                    ).first()
                    else envelope.from[0], onSend = onSend, onSearch = onSearch )
                }
                // The gap lives inside the if, so no blank space is left when there is no sender.
                Spacer(modifier = Modifier.height(8.dp))
            }

            // Recipients follow the same layout as copies and blind copies: the first address goes
            // on the labelled row, and each further one gets its own unlabelled, indented row.
            if (envelope.to.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.to),
                        modifier = Modifier
                            .width(50.dp)
                            ,
                            overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.Default,
                            letterSpacing = 0.02.sp,
                            lineHeight = 21.sp,
                            // 14 letter space 0.02px/ line spacing 21
                        )
                    )
                    // Indexing is covered by the isNotEmpty check above.
                    EmailAddressWithDropdown(emailAddress =envelope.to[0], onSend = onSend, onSearch = onSearch)
                }
                Spacer(modifier = Modifier.height(8.dp))

                // Example: with three recipients, drop(1) yields the second and third, each
                // rendered on its own row below the labelled one.
                if (envelope.to.size > 1) {
                    envelope.to.drop(1).forEach {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The width matches the 50 dp label column, so extra addresses line up
                            // under the first one.
                            Spacer(modifier = Modifier.width(50.dp))
                            EmailAddressWithDropdown(it, onSend = onSend, onSearch = onSearch)
                        }
                        // Each extra row is followed by the same 8 dp gap used after labelled
                        // rows.
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
            }


            // There is no size check before the loop here. With a single copy address, drop(1) is
            // empty and no extra rows are added.
            if (envelope.cc.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.cc),
                        modifier = Modifier
                            .width(50.dp)
                            ,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.Default,
                            letterSpacing = 0.02.sp,
                            lineHeight = 21.sp,
                            // 14 letter space 0.02px/ line spacing 21
                        )
                    )
                    // first() and to[0] above behave the same, since the list is known to be
                    // non-empty.
                    EmailAddressWithDropdown(emailAddress =envelope.cc.first(), onSend = onSend, onSearch = onSearch)
                }
                Spacer(modifier = Modifier.height(8.dp))

                // Example: with copies [a, b], a stays on the labelled row and b gets one indented
                // row followed by an 8 dp gap.
                envelope.cc.drop(1).forEach {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Spacer(modifier = Modifier.width(50.dp))
                        EmailAddressWithDropdown(it, onSend = onSend, onSearch = onSearch)
                    }
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }

            // Unlike the outbox checks, this folder match is exact and case-sensitive. A folder
            // named "INBOX/Sent" shows no blind-copy rows even when bcc has entries, and every
            // other folder hides them too.
            if (envelope.folder=="INBOX/sent" && envelope.bcc.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label uses the same fixed 50 dp width and style as the other labels,
                    // keeping the blind-copy addresses aligned with those above.
                    Text(
                        text = stringResource(R.string.bcc),
                        modifier = Modifier
                            .width(50.dp)
                            ,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = TextStyle(
                            color = Color(LocalAppCustomResources.current.lightModeLabelSecondary),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            fontFamily = FontFamily.Default,
                            letterSpacing = 0.02.sp,
                            lineHeight = 21.sp,
                            // 14 letter space 0.02px/ line spacing 21
                        )
                    )
                    // The first blind-copy address shares the labelled row. Its presence is
                    // covered by the isNotEmpty part of the condition above.
                    EmailAddressWithDropdown(emailAddress =envelope.bcc.first(), onSend = onSend, onSearch = onSearch)

                }
                Spacer(modifier = Modifier.height(8.dp))

                // Remaining blind-copy addresses are listed one per row in their original order.
                envelope.bcc.drop(1).forEach {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This indent keeps continuation rows aligned with the first address on
                        // the labelled row.
                        Spacer(modifier = Modifier.width(50.dp))
                        EmailAddressWithDropdown(it, onSend = onSend, onSearch = onSearch)
                    }
                    // The gap also follows the last row, so the scrolling column ends with 8 dp of
                    // space.
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}
