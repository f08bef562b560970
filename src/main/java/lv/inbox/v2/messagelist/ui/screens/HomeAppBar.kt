/*
 * Draws the home screen's top bar: a full-width card holding one row with a title and a refresh
 * icon. A tap on the icon goes straight to the caller's callback, so the bar keeps no state of its
 * own. Test tags on the card and the icon let UI tests find them.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import lv.inbox.mailapp.R

/**
 * Stateless: the caller decides what a refresh means, and onClickResetRefreshScreen runs on each
 * tap of the icon.
 */
@Composable
fun HomeAppBar(
    onClickResetRefreshScreen: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("home_app_bar"),
        shape = MaterialTheme.shapes.small
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Weight 1f makes the title fill whatever row width the 35 dp icon leaves. Center
                // alignment then centers the text within that space, not across the whole card.
                Text(
                    text = "Envelopes",
                    style = MaterialTheme.typography.titleLarge,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(1f)
                        .align(Alignment.CenterVertically),
                )
                Spacer(modifier = Modifier.height(8.dp))
                // A fixed 35 by 35 dp square is the only part of the bar that responds to taps.
                Icon(
                    painter = painterResource(R.drawable.resend_outbox),
                    contentDescription = "Refresh",
                    modifier = Modifier
                        .width(35.dp)
                        .height(35.dp)
                        .testTag("home_app_bar_refresh")
                        .clickable { onClickResetRefreshScreen() },
                    tint = Color.Black
                )
            }
            // Adds 4 dp below the row, on top of the column's 8 dp bottom padding.
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}
