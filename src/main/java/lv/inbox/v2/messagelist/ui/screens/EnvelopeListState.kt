/*
 * Holds the envelope list screen as one immutable data snapshot, covering paging progress, loaded
 * envelopes, selected uids, the active account with its tokens, other accounts, and one-shot
 * scroll flags.
 */
package lv.inbox.v2.messagelist.ui.screens

import android.accounts.Account
import java.util.ArrayList
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Defaults describe an idle first page with no envelopes, selection or active account; changes
 * produce a new instance through copy.
 */
data class EnvelopeListState(
    val isLoading: Boolean = false,
    val page: Int = 0,
    val envelopeList: List<EnvelopeModel> = emptyList(),
    val selectedEnvelopesUidList: List<Long> = ArrayList(),
    val endOfPaginationReached: Boolean = false,
    val isLoadingMore: Boolean = false,
    val activeAccount: Account? = null,
    val activeAccountAccessToken: String? = null,
    val activeAccountRefreshToken: String? = null,
    val otherAccountsList: List<Account> = emptyList(),
    val isSearching: Boolean = false,
    val shouldScrollToTop: Boolean = false,
    val shouldScrollToTopAfterRestore: Boolean = false,
)
