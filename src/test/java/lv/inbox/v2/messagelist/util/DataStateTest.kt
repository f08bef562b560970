/*
 * Checks the DataState values PrefsInteractor.getUserQuota emits, with the network service
 * replaced by an object that returns or throws whatever the test passes in. A success emits
 * exactly the shared Pending object and then a state carrying the response. A thrown exception
 * ends in a state with no data whose message joins the exception's simple class name and its text.
 */
package lv.inbox.v2.messagelist.util

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import lv.inbox.v2.prefs.PrefsInteractor
import lv.inbox.v2.prefs.data.local.PrefsRepository
import lv.inbox.v2.prefs.data.server.PrefsService
import lv.inbox.v2.prefs.quota.QuotaResult
import lv.inbox.v2.prefs.quota.UserQuotaResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataStateTest {
    /**
     * A fixed quota response; success is checked by identity, so the same instance must come back.
     */
    private val quota = UserQuotaResponse(1, QuotaResult(1000, 100, 50, 100))

    /**
     * The real interactor and repository run over a service whose only call runs answer, so each
     * test picks success or failure.
     */
    private fun interactor(answer: () -> UserQuotaResponse) =
        PrefsInteractor(PrefsRepository(object : PrefsService {
            override suspend fun getUserQuota() = answer()
        }))

    @Test
    fun quotaLoadsAsPendingThenData() = runBlocking {
        val states = interactor { quota }.getUserQuota().toList()

        // assertSame: Pending is a single shared object, so callers can test for it by identity or
        // type.
        assertSame(DataState.Pending, states[0])
        assertTrue(states[0].isLoading)
        assertNull(states[0].data)
        // Exactly two states: Pending and the data, with nothing between them.
        assertEquals(2, states.size)
        assertFalse(states[1].isLoading)
        assertSame(quota, states[1].data)
        assertNull(states[1].message)
        // How the push code skips loading: the first state that is not Pending.
        assertSame(quota, interactor { quota }.getUserQuota().firstOrNull { it !is DataState.Pending }?.data)
    }

    @Test
    fun aFailureEndsInAnErrorWithItsMessageAndNoData() = runBlocking {
        // Only the last state is checked, whatever comes before it.
        val last = interactor { throw IllegalStateException("No active account") }.getUserQuota().toList().last()

        assertFalse(last is DataState.Pending)
        assertFalse(last.isLoading)
        assertNull(last.data)
        // The message format is the exception's simple class name, a colon and a space, then its
        // text.
        assertEquals("IllegalStateException: No active account", last.message)
    }
}
