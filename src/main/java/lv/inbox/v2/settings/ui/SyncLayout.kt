/*
 * Draws a stateless settings section for syncing contacts and calendars: a bold heading followed
 * by five full-width tappable rows. The composable keeps no state of its own. The caller passes
 * the two sync flags and one callback per row, and each tap only invokes that callback. A toggle's
 * label therefore changes only when the caller recomposes it with a new flag value. Every
 * container row carries a test tag so UI tests can find it.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme

/**
 * Renders the section with both syncs on, so only the bold "is on" labels appear; the five empty
 * lambdas leave every row inert.
 */
@Preview
@Composable
fun SyncLayoutPreview() {
    JetPackComposeTheme("light") {
        // Arguments are positional: the first flag is the calendar flag, the second is the contact
        // flag, and the lambdas follow the parameter order.
        SyncLayout(
            true,
            true,
            {},
            {},
            {},
            {},
            {})
    }
}

/**
 * Every callback has type () -> Unit and both flags are Boolean, so swapping two of them in a
 * positional call still compiles and wires a row to the wrong action or label.
 */
@Composable
fun SyncLayout(
    isCalendarSync: Boolean,
    isContactSync: Boolean,
    onContactSyncClick: () -> Unit,
    onCalendarSyncClick: () -> Unit,
    onCalendarResetClick: () -> Unit,
    onResetClick: () -> Unit,
    onImportClick: () -> Unit,
) {
    // Column places its children top to bottom in source order, so the rows below appear as
    // import, reset contacts, contact toggle, calendar reset, calendar toggle.
    Column(
        modifier = Modifier

            .fillMaxWidth()
            .padding(16.dp)
            .testTag("settings_sync"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The 12 dp start padding matches the 12 dp inner padding of each row below, so the
        // heading lines up with the row labels.
        Text(
            modifier = Modifier
                .padding(
                    start = 12.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 16.dp
                ),
            text = stringResource(R.string.sync_managment),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // The clickable modifier comes before padding, so the touch target and its ripple cover
        // the whole row, including the 12 dp padding. Putting padding first would shrink the
        // tappable area to the text.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("settings_sync_import_contacts")
                .clickable(onClick = {
                    onImportClick()
                })
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(R.string.import_contacts),
                fontSize = 16.sp
            )
        }
        // The tag and callback names say "reset contacts", but the visible label uses the generic
        // reset string.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("settings_sync_reset_contacts")
                .clickable(onClick = {
                    onResetClick()
                })
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(R.string.reset),
                fontSize = 16.sp
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("settings_sync_contacts_toggle")
                .clickable(onClick = {
                    onContactSyncClick()
                })
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The flag selects both the string and the weight. When true it shows the "on" text in
            // bold; when false it shows the "off" text in normal weight.
            Text(
                text = stringResource(
                    if (isContactSync) R.string.contact_sync_is_on else R.string.contact_sync_is_off
                ),
                fontSize = 16.sp,
                fontWeight = if (isContactSync) FontWeight.Bold else FontWeight.Normal
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("settings_sync_reset_calendars")
                .clickable(onClick = {
                    onCalendarResetClick()
                })
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(R.string.calendars_reset),
                fontSize = 16.sp
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("settings_sync_calendars_toggle")
                .clickable(onClick = {
                    onCalendarSyncClick()
                })
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Uses the same on/off rule as the contact toggle, driven by isCalendarSync instead.
            Text(
                text = stringResource(
                    if (isCalendarSync) R.string.calendars_sync_is_on else R.string.calendars_sync_is_off
                ),
                fontSize = 16.sp,
                fontWeight = if (isCalendarSync) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
