/*
 * Runs the whole reply path from a push message. It turns push on in the settings store, grants
 * notification permission, and delivers a RemoteMessage to MyFirebaseMessagingService. It then
 * follows the notification's Reply action through the activities it starts, fills in the editor
 * and sends. StubApp supplies the signed-in context and the server. serverMessage reads mailboxes
 * on that server, first to get the original message's msguid and at the end to find the sent
 * reply. Each ActivityScenario launched is added to opened so the After method closes them all.
 */
package lv.inbox.v2.push

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import lv.inbox.mailapp.activity.compose.InboxRichEditor
import lv.inbox.v2.StubApp
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.awaitText
import lv.inbox.v2.serverMessage
import lv.inbox.v2.settings.dataStore
import lv.inbox.v2.viewsIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** A push message's notification Reply action, from the notification to the reply on the stand-in mail server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationReplyAppTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val stub = StubApp()
    /**
     * Every scenario the test launches is collected here so that close can shut them after the
     * test, even when an assertion fails midway.
     */
    private val opened = mutableListOf<ActivityScenario<Activity>>()

    @After
    fun close() = opened.forEach { it.close() }

    @Test
    fun replyingFromTheNotificationSendsTheReply() {
        val subject = "Re: Meeting on Friday"
        stub.signIn()
        // Push is switched on in the preferences store before the message is delivered.
        runBlocking { stub.context.dataStore.edit { it[booleanPreferencesKey("push_notifications")] = true } }
        val app = stub.context as Application
        // Granted before the message arrives, so the service is allowed to post the notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The msguid of the message on the server is sent as a string in the push data, so the
        // notification refers to a message that really exists.
        val msguid = serverMessage(stub.server, "anna", "anna123", "INBOX", "Meeting on Friday")!!.getLong("msguid")
        // Robolectric builds and creates the service, and the test calls onMessageReceived
        // directly with the data bundle in place of a delivery from Firebase.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundleOf(
            "msguid" to msguid.toString(), "mailSubject" to "Meeting on Friday", "mailFrom" to "Jānis Bērzs <berzs@mail.example>",
            "email" to "anna@mail.example", "mailbox" to "INBOX", "message" to "Hi Anna", "unread" to "2", "recent" to "1")))
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notifications without actions are ignored; the wait ends once one with actions has been
        // posted.
        awaitOnMain({ shown.allNotifications }) { shown.allNotifications.any { it.actions != null } }
        // single fails if more than one notification has actions or more than one of its actions
        // is titled Reply.
        val reply = shown.allNotifications.single { it.actions != null }.actions.single { it.title == "Reply" }

        // The system starts what the action's intent names; that activity starts the app on the message.
        opened += ActivityScenario.launch(shadowOf(reply.actionIntent).savedIntent)
        // The first activity starts a second one; the test waits until that start is queued on the
        // application.
        awaitOnMain({ "nothing started" }) { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity takes that intent off the queue and launches it as the app screen
        // that shows the message.
        opened += ActivityScenario.launch(shadowOf(app).nextStartedActivity)
        rule.awaitText(subject)
        // Robolectric's WebView runs no script: the body reaches the app as the editor page hands it over.
        opened.last().onActivity { activity ->
            val editor = viewsIn(activity.window.decorView).filterIsInstance<InboxRichEditor>().first()
            shadowOf(editor).webViewClient.shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode("<p>Friday suits me.</p>"))
        }
        rule.onNodeWithTag("compose_menu_send").performClick()

        // The reply is sent to the original sender, so it is looked for in that user's INBOX under
        // the same "Re:" subject; the full fetch then checks the body text.
        awaitOnMain({ null }) { serverMessage(stub.server, "berzs", "berzs123", "INBOX", subject) != null }
        assertTrue(serverMessage(stub.server, "berzs", "berzs123", "INBOX", subject, full = true)!!
            .getString("messageText").contains("Friday suits me."))
    }
}
