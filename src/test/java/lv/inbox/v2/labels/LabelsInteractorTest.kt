/*
 * Each test builds the label chain anew: a StubServer, the inbox.server property pointing at it,
 * an account whose token comes from logging in there, an in-memory Room DAO, and the HTTP client
 * with token refresh, all wired through the modules' provider functions. The interactor's calls
 * return flows, which the tests collect to the end and check both by their emitted data and by
 * what the DAO then holds.
 */
package lv.inbox.v2.labels

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.local.UserLabelDatabase
import lv.inbox.v2.labels.data.local.UserLabelsDao
import lv.inbox.v2.labels.data.server.LabelsInteractor
import lv.inbox.v2.labels.di.LabelDatabaseModule
import lv.inbox.v2.labels.di.LabelsInteractorsModule
import lv.inbox.v2.logInAtStub
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.LoginRepository
import lv.inbox.v2.login.api.Oauth2ApiServiceImpl
import lv.inbox.v2.network.AuthBus
import lv.inbox.v2.network.TokenRefreshCoordinator
import lv.inbox.v2.network.di.NetworkModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** The label jobs through LabelsInteractor, its repository, DAO and service, against the stand-in prefs server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LabelsInteractorTest {
    /**
     * Taken when the instance is built, before setUp runs.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: StubServer
    private lateinit var dao: UserLabelsDao
    private lateinit var interactor: LabelsInteractor

    @Before
    fun setUp() {
        // The URL in the property is built from port(), so the server is created before the
        // property is set.
        server = StubServer(0, null)
        System.setProperty("inbox.server", "http://127.0.0.1:${server.port()}")
        val ams = AccountManagerSingleton
        ams.init(context)
        // The account is registered with a token from logging in at this server, so the service's
        // requests are sent with a token issued by the server they reach.
        ams.createAccount("anna@mail.example", logInAtStub(server, "anna", "anna123"))
        // allowMainThreadQueries lets the test call dao.getAllLabels() straight from its own
        // thread, where Room would otherwise refuse the query.
        dao = Room.inMemoryDatabaseBuilder(context, UserLabelDatabase::class.java).allowMainThreadQueries().build().getLabelDao()
        val authBus = AuthBus()
        // The refresher and the client built next share the same ams and authBus.
        val refresher = TokenRefreshCoordinator(ams, LoginRepository(Oauth2ApiServiceImpl(), ams), authBus)
        val service = LabelDatabaseModule.provideEnvelopeService(NetworkModule().provideHttpclient(ams, authBus, refresher), ams)
        // The repository gets both the DAO and the service, so a fetch can be checked in the table
        // as well as in the flow.
        interactor = LabelsInteractorsModule.provideLabelsInteractorsModule(LabelsInteractorsModule.provideLabelsRepository(dao, service))
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("inbox.server")
    }

    /**
     * Collects every emission and keeps only the last one's data, so loading states are skipped;
     * data may be null.
     */
    private fun labels() = runBlocking { interactor.getLabels().toList() }.last().data

    @Test
    fun listsTheLabelsAndKeepsThemLocally() {
        // The server starts with one label, Work with id 1.
        assertEquals(listOf(UserLabel(1, "Work", "#1e88e5")), labels())
        // The second call to labels() matches what the DAO stored, which shows fetched labels are
        // written to the table.
        assertEquals(labels(), dao.getAllLabels())
    }

    @Test
    fun createsALabel() {
        val saved = runBlocking { interactor.saveLabel(UserLabel(labelName = "Home", labelColor = "#8080ff")).toList() }
        // The first emission is a loading state, before the server answers.
        assertEquals(true, saved.first().isLoading)
        // The last emission's data is the full list, whose last entry is the new label, given id 2
        // after the existing 1.
        assertEquals(UserLabel(2, "Home", "#8080ff"), saved.last().data!!.last())
        assertEquals(listOf("Work", "Home"), labels()!!.map { it.labelName })
    }

    @Test
    fun editsALabel() {
        val updated = runBlocking { interactor.updateLabel(UserLabel(1, "Job", "#db60d6")).toList() }.last()
        // An edit answers with a status whose value is 200.
        assertEquals(200, updated.data!!.status.value)
        assertEquals(listOf(UserLabel(1, "Job", "#db60d6")), labels())
    }

    @Test
    fun deletesALabelAndAnEmptyListClearsTheLocalOnes() {
        // This first fetch fills the table, so the empty table checked below shows the empty
        // server list cleared it.
        labels()
        assertEquals(200, runBlocking { interactor.deleteLabel(1).toList() }.last().data!!.status.value)
        assertEquals(emptyList<UserLabel>(), labels())
        assertEquals(emptyList<UserLabel>(), dao.getAllLabels())
    }
}
