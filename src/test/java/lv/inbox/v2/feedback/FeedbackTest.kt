/*
 * Signs one account in, then builds a real message service and repository around
 * AttachmentViewModel. The outbox DAO answers every call with null, and the folder DAO comes from
 * an in-memory database. After sendFeedback, the test polls the account's sent folder on the local
 * server until the feedback mail appears there. It then checks the recipient and the start of the
 * subject in the listing's raw JSON.
 */
package lv.inbox.v2.feedback

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import java.net.URL
import lv.inbox.v2.awaitOnMain
import lv.inbox.v2.folderlist.datasource.local.FolderDatabase
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.message.di.MessageModule
import lv.inbox.v2.network.KtorClientFactory
import lv.inbox.v2.outbox.data.OutboxDao
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Sending feedback through AttachmentViewModel and the mail API's send, against the stand-in mail server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedbackTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StubServer(0, null)

    @Before
    fun setUp() {
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        AccountManagerSingleton.init(context)
        AccountManagerSingleton.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123"))
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    @Test
    fun theFeedbackIsSentAsAMailToTheFeedbackAddress() {
        val clients = KtorClientFactory(AccountManagerSingleton)
        val service = MessageModule.provideMessageService(clients.buildDefault(), clients.buildWithMultiPart(), AccountManagerSingleton)
        // A dynamic proxy implements OutboxDao and answers every method call with null.
        val outbox = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OutboxDao::class.java)) { _, _, _ -> null } as OutboxDao
        // allowMainThreadQueries lets Room run this DAO's queries on the main thread, where
        // Robolectric tests run by default.
        val folders = Room.inMemoryDatabaseBuilder(context, FolderDatabase::class.java).allowMainThreadQueries().build().folderDao()
        val vm = AttachmentViewModel(MessageModule.provideMessageInteractor(
            MessageModule.provideMessageRepository(service, context, outbox, folders), AccountManagerSingleton))
        vm.feedbackMessage = "The app is fine"
        vm.sendFeedback(context, vm.feedbackMessage)
        // The field is already empty when sendFeedback returns, before the mail has reached the
        // server.
        assertEquals("", vm.feedbackMessage)
        // The sent listing is polled until it names the feedback recipient's address.
        awaitOnMain({ sent() }) { sent().contains("feedback@company.example") }
        // Only the fixed start of the subject, up to the comma, is compared. The rest of the
        // subject is not checked.
        assertTrue(sent().contains("\"subject\":\"Android Native Application Feedback, "))
    }

    /**
     * Returns the raw JSON of the sent folder's message listing, read as the signed-in account.
     */
    private fun sent(): String {
        // The slash in INBOX/sent is encoded as %2F, so the folder name stays one segment of the
        // path.
        val url = server.url("api.mailservice.example") + "mailbox/anna@mail.example/folders/INBOX%2Fsent/messages"
        return (URL(url).openConnection()).apply {
            // The token is read from the account manager at call time, so the same login the app
            // used authorizes this read.
            setRequestProperty("Authorization", "Bearer ${AccountManagerSingleton.getAuthToken()}")
        }.getInputStream().bufferedReader().readText()
    }
}
