package lv.inbox.v2.messagelist.data

import android.accounts.Account
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import lv.inbox.v2.login.NavigationEvent

internal class SwitchAccountAction(
    private val account: Account,
    private val viewModel: EnvelopeListViewModel
) {
    suspend operator fun invoke() {
        viewModel.accountManagerSingleton.setActiveAccount(account)
        viewModel._activeFolder.value = "INBOX"
        viewModel.resetActiveSearch()

        // The list is emptied and loading set before fetching, so the collector merges into an
        // empty list. The account checks in loadEnvelopes and refresh then discard results still
        // arriving for the old account.
        viewModel._envelopeListState.value = viewModel.envelopeListState.value.copy(
            isLoading = true,
            page = 0,
            envelopeList = emptyList(),
            endOfPaginationReached = false,
            isLoadingMore = false,
            activeAccount = account,
            activeAccountAccessToken = viewModel.accountManagerSingleton.getAuthTokenForAccount(account),
            activeAccountRefreshToken = viewModel.accountManagerSingleton.getRefreshTokenForAccount(account),
            otherAccountsList = viewModel.accountManagerSingleton.getInactiveAccounts()
        )

        // collectLatest suspends until this flow completes; sync and the toast run only
        // afterwards.
        viewModel.envelopeInteractor.execute(page = 1, limit = 100, folderName = "INBOX")
            .catch { e -> SwitchAccountErrorHandler(account).invoke(this, e) }
            .collectLatest { state -> SwitchAccountCollector(viewModel, account).invoke(state) }

        // Stops a sync still running for the previous account before starting one here.
        viewModel.syncJob?.cancel()
        viewModel.syncWithServerIfNeeded("INBOX", account.name)
        viewModel._navigationEvent.emit(NavigationEvent.ShowToast("Account Switched Successfully!"))
    }
}
