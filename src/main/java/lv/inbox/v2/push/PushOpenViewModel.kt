/*
 * Turns the parameters of an opened push notification into a navigation result: either the
 * matching message, serialized for opening, or the home screen. resolve runs its guard checks in
 * order: the params, then that the account is on the device, then its tokens. It then syncs the
 * envelope database, choosing the path by whether the active account already matches. Finally it
 * looks the envelope up, first by msguid and subject, then by subject and sender. Sync errors and
 * timeouts never abort the flow, so only the lookup decides the result; worst-case waiting is
 * about 25.5 s (0.5 + 15 + 5 + 5).
 */
package lv.inbox.v2.push

import android.accounts.Account
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeoutOrNull
import lv.inbox.v2.compose.data.ComposeAction
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.EnvelopeInteractor

@HiltViewModel
class PushOpenViewModel @Inject constructor(
    private val envelopeInteractor: EnvelopeInteractor,
    private val accountManagerSingleton: AccountManagerSingleton,
) : ViewModel() {

    companion object {
        private const val TAG = "PushOpen"
        val DEFAULT_ACTION = ComposeAction.NEW_MESSAGE.action
    }

    /**
     * Resolves the message to open from the given [PushOpenParams]: validate account + credentials,
     * switch active account and update DB if needed, then resolve the envelope. Falls back to
     * [PushOpenResult.OpenHome] whenever anything is missing or times out.
     */
    suspend fun resolve(params: PushOpenParams): PushOpenResult {
        if (params.account.isBlank() || params.folderName.isBlank()) {
            Log.w(TAG, "Missing account/folder in push, opening home")
            return PushOpenResult.OpenHome
        }

        val accounts = accountManagerSingleton.getAccounts()
        // Only account names are compared, so an account with the same name but another type would
        // still pass.
        if (accounts.none { it.name == params.account }) {
            Log.w(TAG, "Account ${params.account} no longer exists on device, opening home")
            return PushOpenResult.OpenHome
        }

        // Built from the pushed name with a fixed type string, not taken from the matched entry in
        // accounts.
        val targetAccount = Account(params.account, "lv.inbox.account")
        val authToken = accountManagerSingleton.getAuthTokenForAccount(targetAccount)
        val refreshToken = accountManagerSingleton.getRefreshTokenForAccount(targetAccount)
        // Either token is enough to continue; the account is rejected only when both are null or
        // empty.
        if (authToken.isNullOrEmpty() && refreshToken.isNullOrEmpty()) {
            Log.w(TAG, "No auth or refresh token for account ${params.account}, opening home")
            return PushOpenResult.OpenHome
        }

        try {
            // A null active account also counts as a switch, because null differs from any
            // non-blank name.
            val needsAccountSwitch = accountManagerSingleton.getActiveAccountOrNull()?.name != params.account
            if (needsAccountSwitch) {
                accountManagerSingleton.setActiveAccount(targetAccount)
                delay(500)
                // refreshed is null both on timeout and when the flow completes with no match, so
                // both cases log the same warning and carry on to the lookup.
                val refreshed = withTimeoutOrNull(15_000) {
                    envelopeInteractor
                        .updateEnvelopeListDatabase(params.account, params.folderName)
                        .firstOrNull { resource ->
                            if (resource.isLoading) return@firstOrNull false
                            // An emission with a message, such as an error, ends the wait at once
                            // instead of holding it until the timeout.
                            if (resource.message != null) return@firstOrNull true
                            resource.data?.any { it.msguid == params.msguid } == true
                        }
                }
                if (refreshed == null) {
                    Log.w(TAG, "DB update after account switch finished without finding the message")
                }
            } else {
                // Same account — sync from the push until the message shows up.
                var emitCount = 0
                // A timeout here is silently ignored. If the flow completes with no match, first
                // throws, and the catch below logs the error.
                withTimeoutOrNull(15_000) {
                    envelopeInteractor
                        .updateEnvelopeListDatabaseFromPush(params.account, params.folderName)
                        .first { resource ->
                            emitCount++
                            if (resource.isLoading) return@first false
                            if (resource.message != null) return@first true
                            // emitCount also counts loading emissions. For example, emissions
                            // loading, data, data mean the second one is rejected even if it holds
                            // the msguid, and only the third can match.
                            if (emitCount == 2 && resource.data != null) return@first false
                            resource.data?.any { it.msguid == params.msguid } == true
                        }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error updating database", e)
        }

        // Waits up to 5 s for the first non-null envelope and yields null on timeout. It is
        // skipped when subject is empty.
        var envelope = if (params.subject.isNotEmpty()) {
            withTimeoutOrNull(5_000) {
                envelopeInteractor
                    .getEnvelopeByMsguidAndSubject(
                        params.account, params.folderName, params.msguid, params.subject,
                    )
                    .filterNotNull()
                    .first()
            }
        } else {
            null
        }
        // The fallback lookup runs only if the first lookup found nothing and both subject and
        // from are present.
        if (envelope == null && params.subject.isNotEmpty() && params.from.isNotEmpty()) {
            envelope = withTimeoutOrNull(5_000) {
                envelopeInteractor
                    .getEnvelopeBySubjectAndFrom(
                        params.account, params.folderName, params.subject, params.from,
                    )
                    .filterNotNull()
                    .first()
            }
        }

        if (envelope == null) {
            Log.w(TAG, "Envelope not found, opening home")
            return PushOpenResult.OpenHome
        }

        Log.d(TAG, "Resolved envelope msguid=${envelope.msguid}, folder=${envelope.folder}")

        // The envelope is converted to Gson JSON and then URI-encoded, so it can be carried as a
        // string. params.action is passed through unchanged.
        return PushOpenResult.OpenMessage(
            Uri.encode(Gson().toJson(envelope)),
            params.action,
            envelope.recievedDateTime,
        )
    }

}
