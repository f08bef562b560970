/*
 * Home-screen widget that lists recent envelopes from one account's mailbox. provideGlance reads
 * the widget's saved account and mailbox from WidgetConfigDataStore by its app widget id. It gets
 * the envelope DAO from a Hilt entry point and hands both to WidgetContent. WidgetContent prefers
 * account and mailbox values held in Glance state, which saveInboxWidgetState writes, over those
 * initial ones. It observes the matching envelopes and draws a header with open, refresh and
 * compose buttons above either the list or an empty-state message. Every clickable element passes
 * account and folder strings to its action callback as parameters.
 */
package lv.inbox.v2.widget

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.provideContent
import dagger.hilt.android.EntryPointAccessors
import android.text.format.DateFormat
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.layout.wrapContentHeight
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import kotlinx.coroutines.flow.flowOf
import java.util.Date
import lv.inbox.mailapp.R
import lv.inbox.mailapp.util.DateUtil
import lv.inbox.v2.MainActivity
import lv.inbox.v2.messagelist.datasource.local.EnvelopeDao
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel

class InboxGlanceWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // WidgetConfigDataStore is keyed by the platform's int widget id, not by the GlanceId, so
        // the id is translated first.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        val store = WidgetConfigDataStore(context)
        val account = store.getAccount(appWidgetId)
        val mailbox = store.getMailbox(appWidgetId)

        // The receiver constructs this widget directly rather than through Hilt, so the DAO is
        // pulled from the application component via an entry point.
        val entryPoint = EntryPointAccessors.fromApplication(
            context.applicationContext,
            WidgetEntryPoint::class.java,
        )
        val dao = entryPoint.envelopeDao()

        // The account, mailbox and DAO read above are captured once per provideGlance call. Later
        // changes only reach the UI through Glance state.
        provideContent {
            WidgetContent(
                context,
                account,
                mailbox,
                dao,
            )
        }
    }

    companion object {
        /**
         * These keys live in each widget's own Glance state. saveInboxWidgetState writes them, and
         * WidgetContent reads them ahead of the stored config.
         */
        val AccountKey: Preferences.Key<String> = stringPreferencesKey("widget_account")
        val MailboxKey: Preferences.Key<String> = stringPreferencesKey("widget_mailbox")
        const val WIDGET_MESSAGE_LIMIT = 100
    }
}


@Composable
internal fun WidgetContent(
  context: Context,
  initialAccount: String?,
  initialMailbox: String?,
  repo: EnvelopeDao,
) {
  // Values stored in the widget state take precedence over the initial ones.
  val account = currentState(key = InboxGlanceWidget.AccountKey) ?: initialAccount
  val mailbox = currentState(key = InboxGlanceWidget.MailboxKey) ?: initialMailbox

  // Keying remember on account and mailbox rebuilds the flow when either changes. If either is
  // null, an empty flow keeps the list empty, so the empty-state text shows.
  val envelopes by remember(account, mailbox) {
    if (account != null && mailbox != null) {
      repo.observeEnvelopes(
        limit = 100,
        folderName = mailbox,
        account = account,
      )
    } else {
      flowOf(emptyList())
    }
  }.collectAsState(initial = emptyList<EnvelopeModel>())

  Column(
    modifier = GlanceModifier
      .fillMaxSize()
      .background(ColorProvider(Color.Black)),
  ) {
    Row(
      modifier = GlanceModifier
        .fillMaxWidth()
        .wrapContentHeight()
        .padding(horizontal = 8.dp, vertical = 4.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Image(
        provider = ImageProvider(R.mipmap.ic_launcher_legacy),
        contentDescription = null,
        modifier = GlanceModifier
          .width(36.dp)
          .height(36.dp)
          .clickable(actionStartActivity<MainActivity>()),
      )
      Spacer(modifier = GlanceModifier.width(8.dp))
      Column(
        modifier = GlanceModifier.defaultWeight(),
      ) {
        // With no mailbox known, the header shows "INBOX" but no envelopes are loaded, because
        // observation needs both values.
        Text(
          text = mailbox ?: "INBOX",
          style = TextStyle(
            color = ColorProvider(Color.White),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
          ),
        )
        if (account != null) {
          Text(
            text = account,
            style = TextStyle(
              color = ColorProvider(Color(0xFFC6C6C6)),
              fontSize = 12.sp,
            ),
          )
        }
      }
      Spacer(modifier = GlanceModifier.width(8.dp))
      Row(verticalAlignment = Alignment.CenterVertically) {
        // Action parameters here hold non-null strings, so a missing account or mailbox is sent as
        // an empty string.
        Image(
          provider = ImageProvider(R.drawable.widget_refresh_icon),
          contentDescription = null,
          modifier = GlanceModifier
            .width(32.dp)
            .height(32.dp)
            .clickable(
              actionRunCallback<RefreshWidgetAction>(
                actionParametersOf(
                  RefreshWidgetAction.ACCOUNT_KEY to (account ?: ""),
                  RefreshWidgetAction.FOLDER_KEY to (mailbox ?: ""),
                ),
              ),
            ),
        )
        Spacer(modifier = GlanceModifier.width(10.dp))
        // OpenComposeWidgetAction treats a blank account as absent, so an unconfigured widget
        // opens compose without any account extras.
        Image(
          provider = ImageProvider(lv.inbox.mailapp.theme.R.drawable.envelope_icon),
          contentDescription = null,
          modifier = GlanceModifier
            .width(36.dp)
            .height(36.dp)
            .clickable(
              actionRunCallback<OpenComposeWidgetAction>(
                actionParametersOf(
                  OpenComposeWidgetAction.ACCOUNT_KEY to (account ?: ""),
                ),
              ),
            ),
        )
      }
    }
    Box(
      modifier = GlanceModifier
        .fillMaxWidth()
        .height(1.dp)
        .background(ColorProvider(Color(0xFF333333))),
    ) {}

    // This branch covers both an unconfigured widget and a mailbox whose query returns no rows.
    if (envelopes.isEmpty()) {
      Box(
        modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
        contentAlignment = Alignment.Center,
      ) {
        Text(
          text = context.getString(R.string.no_messages_found),
          style = TextStyle(
            color = ColorProvider(Color(0xFF808080)),
          ),
        )
      }
    } else {
      LazyColumn(
        modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
      ) {
        items(
          envelopes,
          itemId = { envelope -> envelope.msguid },
        ) { envelope ->
          EnvelopeRow(context, envelope)
        }
      }
    }
  }
}

@Composable
private fun EnvelopeRow(context: Context, model: EnvelopeModel) {
  // Uses the first sender's display name when it is non-blank, otherwise that sender's raw
  // address. An envelope with no senders shows an empty string.
  val sender = model.from.firstOrNull()?.let { addr ->
    addr.personal?.takeIf { it.isNotBlank() } ?: addr.address
  }.orEmpty()
  val unseen = Envelope.isUnseen(model.flags)
  val date = formatWidgetDate(context, Envelope.getRecievedDateTimeDateTime(model.recievedDateTime))

  // Tapping anywhere in the row opens that message; a null account is sent as "".
  Column(
    modifier = GlanceModifier
      .fillMaxWidth()
      .clickable(
        actionRunCallback<OpenMessageWidgetAction>(
          actionParametersOf(
            OpenMessageWidgetAction.ACCOUNT_KEY to (model.account ?: ""),
            OpenMessageWidgetAction.FOLDER_KEY to model.folder,
            OpenMessageWidgetAction.MSGUID_KEY to model.msguid,
          ),
        ),
      ),
  ) {
    Row(
      modifier = GlanceModifier
        .fillMaxWidth()
        .wrapContentHeight()
        .padding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 8.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // The 8 dp slot is laid out even for read messages, so sender text lines up whether or not
      // the unread dot appears.
      Box(
        modifier = GlanceModifier
          .padding(top = 3.dp)
          .width(8.dp)
          .height(8.dp),
        contentAlignment = Alignment.Center,
      ) {
        if (unseen) {
          Image(
            provider = ImageProvider(lv.inbox.mailapp.R.drawable.dot),
            contentDescription = null,
            modifier = GlanceModifier.fillMaxSize(),
          )
        }
      }
      Spacer(modifier = GlanceModifier.width(6.dp))
      Column(
        modifier = GlanceModifier.defaultWeight(),
      ) {
        Row(
          modifier = GlanceModifier.fillMaxWidth(),
        ) {
          Text(
            text = sender,
            modifier = GlanceModifier.defaultWeight(),
            style = TextStyle(
              color = ColorProvider(Color.White),
              fontSize = 14.sp,
              fontWeight = if (unseen) FontWeight.Bold else FontWeight.Normal,
            ),
          )
          Text(
            text = date,
            style = TextStyle(
              color = ColorProvider(Color(0xFFC6C6C6)),
              fontSize = 11.sp,
            ),
          )
        }
        Spacer(modifier = GlanceModifier.height(2.dp))
        Text(
          text = model.subject,
          style = TextStyle(
            color = ColorProvider(Color(0xFF808080)),
            fontSize = 12.sp,
          ),
        )
      }
    }
    Box(
      modifier = GlanceModifier
        .fillMaxWidth()
        .height(1.dp)
        .background(ColorProvider(Color(0xFF222222))),
    ) {}
  }
}

/**
 * Writes both keys in one state update so WidgetContent never sees a new account paired with an
 * old mailbox. Updating state alone does not redraw the widget; the widget must be updated
 * afterwards for the change to show.
 */
suspend fun saveInboxWidgetState(
  context: Context,
  glanceId: GlanceId,
  account: String,
  mailbox: String,
) {
  androidx.glance.appwidget.state.updateAppWidgetState(
    context,
    glanceId,
  ) { prefs ->
    prefs[InboxGlanceWidget.AccountKey] = account
    prefs[InboxGlanceWidget.MailboxKey] = mailbox
  }
}

/**
 * A message received today shows only its time, in the device's 12- or 24-hour format, for example
 * 14:05 or 2:05 PM. Any other day is formatted by DateUtil.
 */
private fun formatWidgetDate(context: Context, date: Date): String {
  return if (DateUtil.isToday(date)) {
    DateFormat.getTimeFormat(context).format(date).toString()
  } else {
    DateUtil.dateToString(date, context).toString()
  }
}
