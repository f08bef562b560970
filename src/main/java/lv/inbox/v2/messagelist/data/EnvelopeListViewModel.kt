/*
 * Holds and updates the message-list screen state for the active account: the rows of one folder
 * or of a search, the paging cursor, loading flags, selection, errors and account tokens. Every
 * change goes through _envelopeListState, whose value is replaced with a copy of the current one;
 * rows come from EnvelopeInteractor flows for database reads, server sync, paging, search and the
 * local outbox. Each kind of background work sits in its own Job field, so a new request can
 * cancel or skip the previous one, and two key maps stop the same initial load or sync from
 * running twice. ensureInitialized starts the first load; folder changes, scroll events, pull to
 * refresh, search input and account switches then replace or extend the list. Delete and move
 * actions drop rows from the list at once, queue a sync row through the interactor and then sync
 * with the server, after an undo delay when one is given.
 */
package lv.inbox.v2.messagelist.data

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import lv.inbox.v2.BaseApplication
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.login.NavigationEvent
import lv.inbox.v2.messagelist.EnvelopeInteractor
import lv.inbox.v2.messagelist.model.Envelope
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListEvents
import lv.inbox.v2.messagelist.ui.screens.EnvelopeListState
import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion
import lv.inbox.v2.messagelist.util.DataState
import lv.inbox.v2.outbox.model.OutboxModel
import lv.inbox.v2.outbox.model.toEnvelopeModel
import lv.inbox.v2.rest.UserDataApiService
import lv.inbox.v2.sync.envelopes.DeleteSuppressionStore
import lv.inbox.v2.sync.envelopes.EnvelopSyncHelperModel
import lv.inbox.v2.sync.envelopes.SyncAction
import lv.inbox.v2.sync.envelopes.actions.DeleteAction
import lv.inbox.v2.sync.envelopes.actions.MessagesMoveAction

/**
 * Injected by Hilt with the interactor and the account singleton. The instance passes itself to
 * MarkAllFolderAsReadCollector and SwitchAccountAction, which take it together with a folder name
 * or an account.
 */
@HiltViewModel
class EnvelopeListViewModel @Inject constructor(
    internal val envelopeInteractor: EnvelopeInteractor,
    internal val accountManagerSingleton: AccountManagerSingleton
) : ViewModel() {

    companion object {
        /**
         * Unique WorkManager work name; commitPendingDeletions cancels the work under this name
         * before it runs the deferred actions itself.
         */
        const val DEFERRED_DELETE_WORK = "deferred_delete_sync"
        /** Minimum gap between two pagination fetches. */
        private const val LOADING_INDICATOR_COOLDOWN_MS = 150L
        /** Grace period added on top of the deferred-delete delay for local delete suppression. */
        private const val DELETE_SUPPRESSION_GRACE_MS = 30_000L

        /** Maximum length for error messages shown in the UI. */
        private const val MAX_ERROR_MESSAGE_LENGTH = 256

        /** Maximum length for search query input. */
        private const val MAX_SEARCH_QUERY_LENGTH = 256

        /** Collapses runs of whitespace in search input. */
        private val WHITESPACE_REGEX = Regex("\\s+")
    }

    /**
     * The single source of list state, exposed read-only as envelopeListState. Every writer reads
     * value, builds a copy with some fields changed and assigns it back, so the fields not named
     * in a copy keep their current values.
     */
    internal val _envelopeListState = MutableStateFlow(EnvelopeListState())
    val envelopeListState: StateFlow<EnvelopeListState> = _envelopeListState
    /**
     * Starts at INBOX and resetState puts it back there. liveEnvelopes filters rows by this value,
     * and setActiveFolder compares against it to decide whether anything has to be reloaded.
     */
    internal val _activeFolder = MutableStateFlow("INBOX")
    val activeFolder = _activeFolder.asStateFlow()


    /**
     * An empty string means no error. publishError, setQuery and getEnvelopeByQuery write it;
     * clearError and resetState empty it.
     */
    private val _errorState = MutableStateFlow("")
    val errorState: StateFlow<String> = _errorState


    /**
     * resetState sets it back to false along with the other error state.
     */
    internal val _hasError412 = MutableStateFlow(false)
    val hasError412: StateFlow<Boolean> = _hasError412

    /** Envelopes of the current list that belong to the active folder. */
    val liveEnvelopes: StateFlow<List<EnvelopeModel>> =
        combine(envelopeListState, activeFolder) { listState, currentFolder ->
            listState.envelopeList.filter { it.folder == currentFolder }
        }
            .distinctUntilChanged { old, new ->
                old.size == new.size &&
                    old.zip(new).all { (a, b) -> a.msguid == b.msguid && a.flags == b.flags }
            }
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    internal val _navigationEvent = MutableSharedFlow<NavigationEvent>()

    /**
     * Emitted from the interactor's list-updated listener and on each outbox emission. With no
     * replay and no buffer, an emit made while nothing collects is dropped, and while collectors
     * exist emit suspends until each has taken the value.
     */
    internal val _shouldReloadList = MutableSharedFlow<Unit>()
    val shouldReloadList: SharedFlow<Unit> = _shouldReloadList

    private val _scrollToTopAfterRestore = MutableSharedFlow<Unit>()
    val scrollToTopAfterRestore: SharedFlow<Unit> = _scrollToTopAfterRestore


    /**
     * Mirror of the search text. setQuery stores it already sanitised; clearActiveSearch and
     * setActiveFolder treat any non-empty value as an active search; resetActiveSearch and
     * resetState empty it.
     */
    val query: MutableStateFlow<String> = MutableStateFlow("")


    /**
     * Message uids already sent as seen in this session, keyed by uid alone and not by folder.
     * clearMarkedSeen and resetState empty it, and removeFromMarkedSeen drops one uid.
     */
    private val markedSeen = mutableSetOf<Long>()

    /**
     * The listener only launches a coroutine for the emit, so the callback returns at once
     * whatever thread calls it, and the emit runs in viewModelScope.
     */
    init {
        envelopeInteractor.setOnEnvelopeListUpdatedListener {
            viewModelScope.launch {
                _shouldReloadList.emit(Unit)
            }
        }
    }

    /**
     * Holds the wall-clock millisecond of the last in-memory flag change and starts at 0. A
     * StateFlow skips a value equal to the current one, so two changes in the same millisecond
     * give the collectors only one emission.
     */
    private val _flagsChangeTrigger = MutableStateFlow(0L)

    /** Timestamp emitted whenever message flags change, to trigger list refresh. */
    val flagsChangeTrigger: StateFlow<Long> = _flagsChangeTrigger

    /**
     * Every outbox emission becomes one reload signal. The empty catch swallows an error, which
     * still ends this collection. Each call starts another collector that lives until
     * viewModelScope ends, and collectLatest drops a pending emit when a newer outbox list
     * arrives.
     */
    fun startObserveOutbox(accountName: String) {
        viewModelScope.launch {
            envelopeInteractor
                .observeOutbox(accountName)
                .catch { }
                .collectLatest { _shouldReloadList.emit(Unit) }
        }
    }

    fun clearError() {
        _errorState.value = ""
    }

    /**
     * Resets all active-search state to its default (no search), cancelling any
     * in-flight [searchJob]. Called by [clearActiveSearch] and [setActiveFolder].
     */
    internal fun resetActiveSearch() {
        // Cancelled first, so a running search cannot write results after its fields have been
        // emptied. isSearching is left alone here; each caller sets it itself.
        searchJob?.cancel()
        query.value = ""
        currentSearchQuery = ""
        currentSearchFolder = ""
        currentAdvancedSearchLabel = ""
        currentAdvancedSearchFolder = ""
        currentAdvancedSearchSubject = ""
    }

    fun clearActiveSearch() {
        // Only reset if there is actually an active search to dismiss.
        val searchWasActive = query.value.isNotEmpty() || _envelopeListState.value.isSearching
        // For example, an empty query with isSearching false returns here, and the list state is
        // left as it is.
        if (!searchWasActive) return
        resetActiveSearch()
        _envelopeListState.value = _envelopeListState.value.copy(
            isSearching = false
        )
    }

    /**
     * Selecting the folder that is already active does nothing, so it never reloads; a reload of
     * the same folder goes through refresh or the refresh events.
     */
    fun setActiveFolder(folder: String) {
        if (_activeFolder.value != folder) {
            // If there is an active search, reset it before showing the new folder.
            if (query.value.isNotEmpty() || _envelopeListState.value.isSearching) {
                resetActiveSearch()
            }
            _activeFolder.value = folder
            // Reset so a streak of duplicate pages counted in the previous folder cannot end
            // paging of the new folder early.
            consecutiveDupPages = 0
            // Clear the current list and show loading state so no rows from the
            // previous folder remain visible while the next folder loads.
            _envelopeListState.value = _envelopeListState.value.copy(
                isLoading = true,
                page = 0,
                envelopeList = emptyList(),
                endOfPaginationReached = false,
                isLoadingMore = false,
                isSearching = false,
            )
            // Called after the list is emptied and page is set to 0, so the first database page
            // fills an empty list.
            loadEnvelopesForFolder(folder)
        }
    }

    /**
     * Sets [activeFolder] and starts loading [folder] if the current list is empty.
     */
    fun ensureEnvelopesLoaded(folder: String) {
        // Unlike setActiveFolder this keeps the current list and the search. When the list still
        // holds rows of another folder nothing is loaded, and liveEnvelopes shows only rows whose
        // folder matches.
        _activeFolder.value = folder
        if (_envelopeListState.value.envelopeList.isEmpty()) {
            loadEnvelopesForFolder(folder)
        }
    }

    /**
     * Loads envelopes for the given folder. For the outbox pseudo-folder, subscribes to
     * [EnvelopeInteractor.observeOutbox]. For all other folders it reads the first page
     * from the database and then syncs with the server.
     */
    private fun loadEnvelopesForFolder(folderName: String) {
        // Cancelled for every folder, not only the outbox: its collector never completes and would
        // otherwise keep overwriting envelopeList with outbox rows.
        outboxJob?.cancel()
        // Without an active account nothing is loaded or synced.
        val activeAccount = accountManagerSingleton.activeAccountOrNull ?: return
        // The same literal folder name marks the outbox in refreshEnvelopeList and
        // onMessagesListActionClick.
        if (folderName == "INBOX/outbox") {
            // Outbox is a local pseudo-folder; the list is built from observeOutbox.
            outboxJob = viewModelScope.launch {
                // Each outbox snapshot becomes the whole list, newest datetime first, converted
                // with toEnvelopeModel.
                envelopeInteractor.observeOutbox(activeAccount.name)
                    .map { outbox: List<OutboxModel> ->
                        outbox.sortedByDescending { it.datetime }.map { o -> o.toEnvelopeModel() }
                    }
                    .onStart { _envelopeListState.value = _envelopeListState.value.copy(isLoading = true) }
                    .catch {
                        // An error ends the outbox collection; the list keeps its last rows and
                        // only the loading flag is cleared.
                        publishError(it.message)
                        _envelopeListState.value = _envelopeListState.value.copy(isLoading = false)
                    }
                    .collectLatest { envelopes ->
                        _envelopeListState.value = _envelopeListState.value.copy(
                            isLoading = false,
                            envelopeList = envelopes
                        )
                    }
            }
            return
        }
        // A failure in the read or the sync launch clears the loading flag and publishes the
        // error.
        viewModelScope.launch(Dispatchers.IO) {
            // The cached rows are read and shown first, and only then is the server sync started,
            // so the list appears before the sync ends.
            try {
                // First database page: 100 rows from offset 0. page is not changed here, so it
                // stays as the caller set it.
                val envelopes = envelopeInteractor.getEnvelopesFromDbOnly(
                    100, 0, folderName, activeAccount.name
                )
                // Written on the main thread although the read ran on the IO dispatcher.
                withContext(Dispatchers.Main) {
                    _envelopeListState.value = _envelopeListState.value.copy(
                        isLoading = false,
                        envelopeList = envelopes
                    )
                }
                // syncWithServerIfNeeded launches its own coroutine and returns at once; sync
                // failures are logged inside it and never reach the catch below.
                syncWithServerIfNeeded(folderName, activeAccount.name)
            } catch (e: Exception) {
                // Clear the loading state so the UI does not stay in a loading spinner.
                withContext(Dispatchers.Main) {
                    publishError(e.message)
                    _envelopeListState.value = _envelopeListState.value.copy(isLoading = false)
                }
            }
        }
    }

    /**
     * Uses flag code 2 from Envelope.flagbitsToString with the value true.
     */
    fun markSeenOnce(folder: String, msgUid: Long, currentFlags: List<String>) {
        // An already-seen message is neither sent nor recorded in markedSeen.
        if (!Envelope.isUnseen(currentFlags)) return
        // Only mark each message once per session.
        if (!markedSeen.add(msgUid)) return
        onMessageFlagChange(listOf(msgUid), 2, true, folder)
    }

    /**
     * After this, the next markSeenOnce for any unseen message sends the change again.
     */
    fun clearMarkedSeen() {
        markedSeen.clear()
    }

    /**
     * Once removed, the next markSeenOnce for this uid sends the change again if its flags show it
     * as unseen.
     */
    fun removeFromMarkedSeen(msgUid: Long) {
        markedSeen.remove(msgUid)
    }

    /** True while the pagination job is alive, acting as a lock to prevent duplicate loads. */
    internal var paginationJob: Job? = null
    /**
     * The outbox collector started by loadEnvelopesForFolder or by refreshEnvelopeList for the
     * outbox; it is replaced or cancelled before another one starts.
     */
    private var outboxJob: Job? = null
    /**
     * The one delayed pagination retry; fetchNewEnvelopes starts no second retry while this one is
     * active.
     */
    private var pendingPaginationJob: Job? = null
    /**
     * Set only by refresh. refresh, a new text search and a new label search cancel it, and so
     * does resetState.
     */
    private var refreshJob: Job? = null
    /**
     * Last job returned by syncWithServerIfNeeded. syncOnResume checks it for a sync already
     * running; account switches and resetState cancel it.
     */
    internal var syncJob: Job? = null
    /**
     * Job of the running text or label search. A load-more search assigns its job over the
     * previous one without cancelling it.
     */
    private var searchJob: Job? = null
    /**
     * Job that runs SwitchAccountAction; each switch, initialLoadData and resetState cancel it.
     */
    private var switchAccountJob: Job? = null
    /**
     * Measured with SystemClock.elapsedRealtime, so changes to the wall clock do not move the
     * throttle window.
     */
    private val resumeSyncThrottleMs = 15_000L
    /**
     * Account and folder of the last resume sync, in the form "account:folder".
     */
    private var lastResumeSyncKey: String? = null
    /**
     * 0 means no resume sync has started yet.
     */
    private var lastResumeSyncStartedAtMs: Long = 0L
    /**
     * Wall-clock start of the last refresh trace, used only for its sinceLast log text.
     */
    private var lastRefreshStartedAtMs: Long = 0L
    /**
     * Wall-clock start of the last trace of any kind other than "refresh".
     */
    private var lastRefreshEnvelopeStartedAtMs: Long = 0L
    /**
     * Incremented before use, so the first trace id is 1.
     */
    private var refreshTraceCounter: Long = 0L
    /**
     * Wall-clock time of the last page that delivered data; 0 until the first one.
     */
    private var lastFetchCompletedAt: Long = 0L

    // Re-entry guards that prevent duplicate initial-load / sync work.
    private var isInitialized = false
    /**
     * Keys have the form "account:folder"; an entry exists only while doInitialLoadData runs for
     * that key.
     */
    private val activeInitialLoadKeys = ConcurrentHashMap<String, Boolean>()
    /**
     * Keys have the form "account:folder"; an entry exists while syncMessages runs for that pair.
     */
    internal val activeSyncKeys = ConcurrentHashMap<String, Boolean>()

    /**
     * Returns the envelope with [msgUid] in [folderName] for [accountName], falling back to
     * the active account when [accountName] is null or blank. Emits null when the input is
     * invalid or no account is available.
     */
    fun getEnvelopeByMsguid(folderName: String, msgUid: Long, accountName: String? = null): Flow<EnvelopeModel?> {
        // A blank folder or a negative uid gives a flow with a single null; uid 0 passes.
        if (folderName.isBlank() || msgUid < 0L) return flowOf(null)
        // A blank account name counts as missing, so the active account is used instead.
        val resolvedAccount = accountName?.takeIf { it.isNotBlank() }
            ?: accountManagerSingleton.activeAccountOrNull?.name
            ?: return flowOf(null)
        // A null flow from the interactor is turned into a flow emitting null, so callers always
        // get a flow.
        return envelopeInteractor.getEnvelopeByMsguid(resolvedAccount, folderName, msgUid) ?: flowOf(null)
    }


    /**
     * Length of the current streak of pages that added no new rows. Two in a row end paging;
     * folder changes, the refresh events, refresh, initial loads and account switches set it back
     * to 0.
     */
    internal var consecutiveDupPages = 0

    /** Clears the [EnvelopeListState.shouldScrollToTop] flag after the view has scrolled, preventing re-scroll loops. */
    fun clearScrollToTopFlag() {
        // Sets only this flag; the rest of the state is left as it is.
        _envelopeListState.value = _envelopeListState.value.copy(shouldScrollToTop = false)
    }


    /**
     * Syncs [folderName] with the server when the screen resumes. Skipped while searching,
     * while a sync for the same account and folder is running, or when the last one for
     * that target started less than [resumeSyncThrottleMs] ago.
     */
    fun syncOnResume(folderName: String, source: String = "unknown") {
        // Without an active account no sync starts.
        val active = accountManagerSingleton.activeAccountOrNull ?: return
        // While searching, a resume sync is skipped.
        if (_envelopeListState.value.isSearching) return

        val resumeKey = "${active.name}:${folderName}"
        val now = SystemClock.elapsedRealtime()
        // Long.MAX_VALUE stands for no earlier start, so the first call can never be throttled.
        val sinceLastStart = if (lastResumeSyncStartedAtMs == 0L) Long.MAX_VALUE else now - lastResumeSyncStartedAtMs
        val isSameTarget = lastResumeSyncKey == resumeKey
        // syncJob may belong to any account and folder, so a running sync only blocks a resume
        // sync for the same target.
        val syncInFlight = syncJob?.isActive == true

        // A sync for a different target goes ahead even while another sync runs, and syncJob is
        // then replaced by the new job.
        if (syncInFlight && isSameTarget) {
            Log.d(
                "EnvelopeVM",
                "syncOnResume: SKIP source=$source folder=$folderName account=${active.name} reason=sync_job_active"
            )
            return
        }
        // The window counts from the last start, not from the end. For example, with the same key
        // started 9,000 ms ago, 9,000 < 15,000 so it is skipped; at 16,000 ms it runs.
        if (isSameTarget && sinceLastStart < resumeSyncThrottleMs) {
            Log.d(
                "EnvelopeVM",
                "syncOnResume: SKIP source=$source folder=$folderName account=${active.name} reason=throttled sinceLast=${sinceLastStart}ms"
            )
            return
        }

        // Recorded before the sync launches, so a sync that fails still throttles the next resume
        // for 15 s.
        lastResumeSyncKey = resumeKey
        lastResumeSyncStartedAtMs = now
        Log.i(
            "EnvelopeVM",
            "syncOnResume: source=$source folder=$folderName account=${active.name} listSize=${_envelopeListState.value.envelopeList.size} sinceLast=${if (sinceLastStart == Long.MAX_VALUE) "first" else "${sinceLastStart}ms"}"
        )
        syncWithServerIfNeeded(folderName, active.name)
    }

    /**
     * Translates a raw server message into a short, sanitised string suitable for
     * display in the UI.
     *
     * - Replaces embedded newlines with spaces.
     * - Trims leading/trailing whitespace.
     * - Truncates to [MAX_ERROR_MESSAGE_LENGTH] characters.
     * - Falls back to [fallback] (or "Unknown error" if that is blank) when
     *   [rawMessage] is null or blank.
     */
    internal fun publishError(rawMessage: String?, fallback: String = "Unknown error") {
        // Line breaks become spaces before trim, so "\nTimeout\n" turns into "Timeout". Truncation
        // comes after trim, so a 300-character message keeps its first 256 characters of content.
        val sanitised = rawMessage
            ?.replace("\n", " ")
            ?.replace("\r", " ")
            ?.trim()
            ?.take(MAX_ERROR_MESSAGE_LENGTH)
        _errorState.value = when {
            // A blank fallback falls back again: publishError(null, "") shows "Unknown error".
            sanitised.isNullOrBlank() -> fallback.ifBlank { "Unknown error" }
            else -> sanitised
        }
    }

    /**
     * Per-trigger diagnostic trace for the two refresh paths in this VM.
     * [id] pairs the START line with the END line; [startedAtMs] is a wall-clock timestamp.
     */
    data class RefreshTrace(val id: Long, val startedAtMs: Long)

    /**
     * The kind "refresh" keeps its own start time; every other kind shares
     * lastRefreshEnvelopeStartedAtMs. For example, refresh traces starting at 1,000 and 1,250 ms
     * log sinceLast=first and then sinceLast=250ms.
     */
    private fun beginRefreshTrace(
        kind: String,
        folderName: String,
        source: String,
        extras: String = ""
    ): RefreshTrace {
        val nowMs = System.currentTimeMillis()
        val sinceLast = when (kind) {
            "refresh" -> if (lastRefreshStartedAtMs == 0L) "first" else "${nowMs - lastRefreshStartedAtMs}ms"
            else -> if (lastRefreshEnvelopeStartedAtMs == 0L) "first" else "${nowMs - lastRefreshEnvelopeStartedAtMs}ms"
        }
        /**
         * Updated only after sinceLast is computed, so the log shows the gap to the previous trace
         * of that kind.
         */
        if (kind == "refresh") lastRefreshStartedAtMs = nowMs else lastRefreshEnvelopeStartedAtMs = nowMs
        /**
         * The id pairs this START log line with the END line written by endRefreshTrace.
         */
        val trace = RefreshTrace(++refreshTraceCounter, nowMs)
        Log.d(
            "EnvelopeVM",
            "$kind#${trace.id} START source=$source folder=$folderName sinceLast=$sinceLast " +
                "page=${_envelopeListState.value.page} listSize=${_envelopeListState.value.envelopeList.size} " +
                "active=${_envelopeListState.value.activeAccount?.name}" +
                if (extras.isNotBlank()) " $extras" else ""
        )
        return trace
    }

    /**
     * Duration is wall-clock time since the trace began; page, list size and loading flags are
     * read at the end, so they show the state the run left behind.
     */
    private fun endRefreshTrace(kind: String, trace: RefreshTrace, source: String, status: String) {
        val durationMs = System.currentTimeMillis() - trace.startedAtMs
        Log.d(
            "EnvelopeVM",
            "$kind#${trace.id} END source=$source status=$status duration=${durationMs}ms " +
                "page=${_envelopeListState.value.page} listSize=${_envelopeListState.value.envelopeList.size} " +
                "isLoading=${_envelopeListState.value.isLoading} isLoadingMore=${_envelopeListState.value.isLoadingMore}"
        )
    }

    /**
     * Line breaks and runs of whitespace shrink to single spaces before trim, so "  foo\n  bar "
     * becomes "foo bar". The 256 limit is checked after that shrinking.
     */
    fun setQuery(newQuery: String) {
        val sanitised = newQuery
            .replace("\n", " ")
            .replace("\r", " ")
            .replace(WHITESPACE_REGEX, " ")
            .trim()
        if (sanitised.length > MAX_SEARCH_QUERY_LENGTH) {
            // A query that is too long sets the error and leaves query unchanged.
            _errorState.value = "Search query is too long"
            return
        }
        query.value = sanitised
    }

    /**
     * Compares the in-memory active account with the singleton's. If it changed, cancels
     * running jobs and switches account; otherwise refreshes tokens and the inactive
     * account list.
     */
    fun refreshAccountsState() {
        // The account held in state is compared by name with the one in the singleton.
        val currentInMemory = _envelopeListState.value.activeAccount
        val singleton = accountManagerSingleton.activeAccountOrNull
        // Changed only when the singleton has an account and its name differs; a missing in-memory
        // account with a present singleton counts as changed.
        val accountChanged = singleton != null && currentInMemory?.name != singleton.name

        Log.i("EnvelopeVM", "refreshAccountsState: current=${currentInMemory?.name}, " +
                "singleton=${singleton?.name}, changed=$accountChanged, " +
                "paginationJob=${paginationJob?.isActive}, syncJob=${syncJob?.isActive}, switchJob=${switchAccountJob?.isActive}")

        if (accountChanged) {
            Log.i("EnvelopeVM", "refreshAccountsState: account changed from ${currentInMemory?.name} " +
                    "to ${singleton?.name}, cancelling jobs and triggering switchAccount")
            // Pagination and sync are cancelled here and again inside switchAccount; cancelling a
            // finished or cancelled job does nothing.
            paginationJob?.cancel()
            paginationJob = null
            syncJob?.cancel()
            syncJob = null
            // switchAccountJob is cancelled and replaced inside switchAccount()
            switchAccount(singleton!!)
        } else {
            // Also taken when the singleton has no account: both tokens then become null while the
            // inactive accounts are still read.
            _envelopeListState.value = _envelopeListState.value.copy(
                activeAccountAccessToken = singleton?.let(accountManagerSingleton::getAuthTokenForAccount),
                activeAccountRefreshToken = singleton?.let(accountManagerSingleton::getRefreshTokenForAccount),
                otherAccountsList = accountManagerSingleton.getInactiveAccounts()
            )
        }
    }

    /**
     * Runs [initialLoadData] for [folderName] once; later calls are skipped until
     * [resetState] clears the flag.
     */
    fun ensureInitialized(folderName: String = "INBOX", source: String = "unknown") {
        // The flag is set before loading, so every later call is skipped; resetState is the only
        // place that sets it back to false.
        if (!isInitialized) {
            isInitialized = true
            Log.d("EnvelopeVM", "ensureInitialized: source=$source folder=$folderName")
            // initialLoadData does the actual work; folderName defaults to INBOX.
            initialLoadData(folderName)
        } else {
            Log.i("EnvelopeVM", "ensureInitialized: skipped source=$source folder=$folderName alreadyInitialized=true")
        }
    }

    /**
     * Returns true only when the active account's "domain_id" user data equals 82. Without an
     * account or without that data the result is false.
     */
    fun isEuDomain(context: Context): Boolean {
        val activeAccount = accountManagerSingleton.activeAccountOrNull ?: return false
        val accountManager = AccountManager.get(context)
        // Empty until the user data is first fetched after a login.
        val euDomainId = accountManager.getUserData(activeAccount, "domain_id")
        return euDomainId?.toInt() == 82
    }

    /**
     * Reads the "mail_plus" user data of the active account as an ActiveTransaction and returns
     * true only while the current time is before its finish time. No account, blank data or any
     * decode or parse failure gives false.
     */
    fun isMailPlusAccount(context: Context): Boolean {
        val activeAccount = accountManagerSingleton.activeAccountOrNull ?: return false
        val accountManager = AccountManager.get(context)
        val mailPlus = accountManager.getUserData(activeAccount, "mail_plus")

        if (!mailPlus.isNullOrBlank()) {
            try {
                // ignoreUnknownKeys lets JSON with extra fields decode instead of failing.
                val json = Json { ignoreUnknownKeys = true }
                val trans = json.decodeFromString(
                    UserDataApiService.Companion.ActiveTransaction.serializer(),
                    mailPlus
                )

                val rawFinish = trans.finish
                // Text from the first '+' or 'Z' on is dropped, and the rest is read as UTC below,
                // so an offset such as +02:00 is discarded, not applied. When neither character is
                // present the string is kept whole.
                val cleanFinish = rawFinish
                    .substringBefore('+')
                    .substringBefore('Z')

                // Locale.US keeps the parse independent of the device language.
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")

                // DateFormat.parse(String) reads from the start and ignores text after the
                // pattern, so trailing fractional seconds do not make it fail.
                val finishDate = format.parse(cleanFinish)
                val currentDate = Date()

                // A finish equal to the current time is not after it, so it counts as expired.
                val isValid = finishDate != null && currentDate.before(finishDate)

                Log.d(
                    "MailPlusCheck",
                    "EnvelopeVM - Current: $currentDate, Finish: $finishDate, Valid: $isValid"
                )
                return isValid
            } catch (e: Exception) {
                // Decode and parse errors are logged with the raw user data, and the method falls
                // through to false.
                Log.e(
                    "MailPlusCheck",
                    "EnvelopeVM - Failed to parse Mail Plus data: $mailPlus",
                    e
                )
            }
        }
        return false
    }


    /**
     * Passes straight through to the singleton's auth token.
     */
    fun getToken(): String? = accountManagerSingleton.getAuthToken()

    fun markAllFolderAsREad(folderFullName: String) {
        // Shows the loading state when the unread-message flow starts; each emission goes to
        // MarkAllFolderAsReadCollector for this folder, and an error clears the loading flag.
        viewModelScope.launch {
            envelopeInteractor.getAllFolderUnreadMessages(folderFullName)
                .onStart { _envelopeListState.value = _envelopeListState.value.copy(isLoading = true) }
                .catch {
                    publishError(it.message)
                    _envelopeListState.value = _envelopeListState.value.copy(isLoading = false)
                }
                .collect(MarkAllFolderAsReadCollector(this@EnvelopeListViewModel, folderFullName))
        }
    }

    /**
     * Returns a new flag list with [flagBit] set to [enabled]:
     * - true  → flag is present (added if missing)
     * - false → flag is absent (removed wherever it appears, case-insensitive)
     */
    private fun List<String>.setFlag(flagBit: String, enabled: Boolean): List<String> =
        if (enabled) {
            if (any { it.equals(flagBit, ignoreCase = true) }) this else this + flagBit
        } else {
            filterNot { it.equals(flagBit, ignoreCase = true) }
        }

    fun onMessageFlagChange(
        msgUidList: List<Long>,
        flag: Int,
        newFlagValue: Boolean,
        folderName: String
    ) {
        // A flag code missing from flagbitsToString changes nothing in memory, but the change is
        // still persisted below.
        val flagBit = Envelope.flagbitsToString[flag]

        // Flip flags in-memory so the list updates without waiting for the DB round-trip.
        if (flagBit != null) {
            // Only rows whose uid is in msgUidList change; every other row keeps the same
            // instance.
            val updatedEnvelopes = _envelopeListState.value.envelopeList.map { envelope ->
                if (envelope.msguid !in msgUidList) {
                    envelope
                } else {
                    val newFlags = if (newFlagValue) {
                        // The name comparison here is exact-case, and adding a flag that is
                        // already present leaves the list unchanged.
                        if (envelope.flags.contains(flagBit)) envelope.flags else envelope.flags + flagBit
                    } else {
                        envelope.flags.filter { it != flagBit }
                    }
                    envelope.copy(flags = newFlags)
                }
            }
            // The new list is written before the trigger, so collectors of the trigger read the
            // updated flags.
            _envelopeListState.value = _envelopeListState.value.copy(envelopeList = updatedEnvelopes)
            // Wall-clock value; liveEnvelopes also compares flags and re-emits on its own.
            _flagsChangeTrigger.value = System.currentTimeMillis()
        }

        // Persist the flag change.
        envelopeInteractor.updateMessagesFlag(folderName, flag, newFlagValue, msgUidList)
            .onEach { }
            .launchIn(viewModelScope)
    }

    /**
     * Routes list events from the UI; each branch keeps its own guards, so the event kind decides
     * whether the list is cleared, extended or replaced.
     */
    fun onTriggerEnvelopeEvents(event: EnvelopeListEvents, folderName: String, source: String = "unknown") {
        Log.d("EnvelopeVM", "onTriggerEnvelopeEvents: event=$event source=$source folder=$folderName page=${_envelopeListState.value.page} listSize=${_envelopeListState.value.envelopeList.size}")
        when (event) {
            // Keeps the current rows and page until refreshEnvelopeList brings new data; no scroll
            // to top.
            EnvelopeListEvents.updateAndRefresh ->
                refreshEnvelopeList(folderName, source = "$source:event_updateAndRefresh")

            EnvelopeListEvents.refresh -> {
                // Empties the list and the paging state first, then reloads with scrollToTop set.
                // refreshEnvelopeList sets page to 1.
                consecutiveDupPages = 0; _envelopeListState.value = _envelopeListState.value.copy(page = 0, envelopeList = emptyList(), endOfPaginationReached = false); refreshEnvelopeList(folderName, true, "$source:event_refresh")
            }

            EnvelopeListEvents.loadEnvelopes -> {
                // Unlike fetchNewEnvelopes there is no cooldown and isLoadingMore is not set
                // first; loadEnvelopes sets it on its loading emission.
                if (_envelopeListState.value.isLoadingMore || _envelopeListState.value.endOfPaginationReached) {
                    Log.d("EnvelopeVM", "loadEnvelopes blocked: isLoadingMore=${_envelopeListState.value.isLoadingMore}, endReached=${_envelopeListState.value.endOfPaginationReached}")
                    return
                }
                loadEnvelopes(folderName)
            }

            // The user reached the bottom of the list: load the next page.
            EnvelopeListEvents.fetchNewEnvelopes -> {
                Log.i("EnvelopeVM", "fetchNewEnvelopes: isLoadingMore=${_envelopeListState.value.isLoadingMore}, endReached=${_envelopeListState.value.endOfPaginationReached}, listSize=${_envelopeListState.value.envelopeList.size}, page=${_envelopeListState.value.page}, account=${_envelopeListState.value.activeAccount?.name}, paginationJob=${paginationJob?.isActive}, syncJob=${syncJob?.isActive}")

                // Nothing happens once the end is reached or while a page is loading.
                if (_envelopeListState.value.endOfPaginationReached) return
                if (_envelopeListState.value.isLoadingMore) return

                // Search mode: advance the page and re-run the active search with loadMore.
                if (_envelopeListState.value.isSearching) {
                    // page is raised before the search call, which reads it as the page to
                    // request: page 1 becomes 2, so the second block of 50 results is asked for.
                    _envelopeListState.value = _envelopeListState.value.copy(
                        page = _envelopeListState.value.page + 1,
                        isLoadingMore = true,
                    )
                    when {
                        // Text search is checked first, so it wins when both kinds of fields are
                        // set.
                        currentSearchQuery.isNotEmpty() ->
                            getEnvelopeByQuery(currentSearchFolder, currentSearchQuery, loadMore = true)
                        currentAdvancedSearchLabel.isNotEmpty() ->
                            advancedSearch(currentAdvancedSearchLabel, currentAdvancedSearchFolder, loadMore = true)
                    }
                    return
                }

                // Folder mode: throttle fetches that come too soon after the previous one.
                val elapsedSinceFetch = System.currentTimeMillis() - lastFetchCompletedAt
                // The cooldown is measured from the last successful page. For example, a fetch
                // completed 100 ms ago gives a 50 ms wait, after which the event is dispatched
                // again and passes every guard anew. Only one delayed retry is kept at a time.
                // While lastFetchCompletedAt is 0, the gap is huge and there is no wait. A page job
                // that has delivered but not yet completed waits too: loadEnvelopes would skip the
                // fetch and leave isLoadingMore set, with the loading row spinning for good.
                if (elapsedSinceFetch < LOADING_INDICATOR_COOLDOWN_MS || paginationJob?.isActive == true) {
                    if (pendingPaginationJob?.isActive == true) return
                    // The 50 ms floor covers the case where the cooldown is over but a page job is
                    // still running: elapsed 400 ms gives 150 - 400 = -250, raised to 50.
                    val cooldownRemaining = (LOADING_INDICATOR_COOLDOWN_MS - elapsedSinceFetch).coerceAtLeast(50L)
                    Log.d("EnvelopeVM", "fetchNewEnvelopes: cooldown ${cooldownRemaining}ms before next fetch")
                    // The retry dispatches the event again with the default source, so it passes
                    // every guard anew.
                    pendingPaginationJob = viewModelScope.launch {
                        delay(cooldownRemaining)
                        onTriggerEnvelopeEvents(EnvelopeListEvents.fetchNewEnvelopes, folderName)
                    }
                    return
                }
                // Set before loadEnvelopes, so any further fetch event in the meantime is stopped
                // by the isLoadingMore guard above.
                _envelopeListState.value = _envelopeListState.value.copy(isLoadingMore = true)
                loadEnvelopes(folderName)
            }

            is EnvelopeListEvents.OnSwitchAccount -> {
                // switchAccount returns right after launching its job, so clearSearch below runs
                // before the switch finishes.
                switchAccount(event.account)
                // Leaves search mode and sets page to 1; the list itself is not cleared here.
                clearSearch()
            }
        }
    }

    /**
     * Launches [onMessagesListActionClick] with [SyncAction.ACTION_MOVE] inside
     * [viewModelScope] so callers don't have to.
     */
    fun moveMessagesInViewModelScope(
        msgUids: List<Long>,
        context: Context,
        folderName: String,
        newFolderName: String
    ) {
        // The action runs in viewModelScope, so it continues after the caller returns and stops
        // only when the scope is cancelled.
        viewModelScope.launch {
            onMessagesListActionClick(
                msgUids = msgUids,
                context = context,
                syncAction = SyncAction.ACTION_MOVE,
                folderName = folderName,
                newFolderName = newFolderName
            )
        }
    }

    /**
     * Handles a delete, move or other action on messages of the active account. For delete and
     * move it drops the rows from the list, resets paging and notifies the server, or cancels an
     * outbox mail; outside the outbox it then stores a sync row and syncs. A positive
     * deferServerSyncMs on a delete postpones that sync and sets the row's executeAt.
     */
    suspend fun onMessagesListActionClick(
        msgUids: List<Long>,
        context: Context,
        syncAction: SyncAction,
        folderName: String,
        newFolderName: String? = null,
        updateUiList: Boolean = true,
        deferServerSyncMs: Long = 0L
    ) {
        // Without an active account the action is logged and nothing changes.
        val accountName = accountManagerSingleton.activeAccountOrNull?.name
        if (accountName == null) {
            Log.w("EnvelopeVM", "onMessagesListActionClick: no active account, action=${syncAction.name} ignored")
            return
        }
        // Outbox rows are local only: they skip suppression and the queued sync row.
        val isOutbox = folderName == "INBOX/outbox"

        Log.i("EnvelopeVM", "onMessagesListActionClick: action=${syncAction.name}, uids=$msgUids, folder=$folderName, newFolder=$newFolderName, account=$accountName")

        // Optimistically remove from UI for delete/move actions
        if (updateUiList && (syncAction == SyncAction.ACTION_DELETE || syncAction == SyncAction.ACTION_MOVE)) {
            // filterNot keeps the order of the remaining rows. endOfPaginationReached is cleared
            // so paging can load rows again after the list shrank.
            val updatedList = _envelopeListState.value.envelopeList
                .filterNot { it.msguid in msgUids }
            _envelopeListState.value = _envelopeListState.value.copy(
                envelopeList = updatedList,
                endOfPaginationReached = false,
            )
            Log.d("EnvelopeVM", "onMessagesListActionClick ${syncAction.name}: removed ${msgUids.size} items, remaining=${updatedList.size}")
            // The interactor's pagination is reset together with clearing endOfPaginationReached
            // above.
            envelopeInteractor.resetPagination()
            withContext(Dispatchers.IO) {
                if (isOutbox) {
                    // single() throws unless msgUids holds exactly one uid, so an outbox action
                    // takes one message per call.
                    envelopeInteractor.cancelOutboxEmail(msgUids.single(), folderName)
                } else {
                    // Runs on the IO dispatcher and is awaited before the sync row is saved.
                    envelopeInteractor.notifyServerInBackground(msgUids, folderName, accountName)
                }
            }
        }

        // Every outbox action ends here, including calls with updateUiList false, which then do
        // nothing at all.
        if (isOutbox) return

        // Suppress deleted rows locally for the deferral window plus a grace period.
        val isDeferred = syncAction == SyncAction.ACTION_DELETE && deferServerSyncMs > 0L
        // The window covers the deferral plus the grace period: deferServerSyncMs 5,000 gives
        // 35,000 ms, and a delete without deferral still gets 30,000 ms.
        if (syncAction == SyncAction.ACTION_DELETE) {
            DeleteSuppressionStore.suppress(
                accountName,
                folderName,
                msgUids,
                deferServerSyncMs + DELETE_SUPPRESSION_GRACE_MS,
            )
        }

        // A new Gson instance per call turns the action object into the JSON stored in the sync
        // row.
        val gson = Gson()
        val actionJson = gson.toJson(
            when (syncAction) {
                // Delete uids are stored sorted ascending; move keeps the order the caller gave.
                SyncAction.ACTION_DELETE -> DeleteAction(
                    accountName,
                    folderName,
                    msgUids.sorted()
                )
                // A move requires newFolderName: a null value throws here, after the rows have
                // already left the list.
                SyncAction.ACTION_MOVE -> MessagesMoveAction(
                    msgUids,
                    folderName,
                    newFolderName!!
                )

                else -> Unit

            }
        )
        Log.d("EnvelopeVM", "envelopeSyncSaveData: actionJson=$actionJson")
        // executeAt 0 marks an immediate action; a deferred delete gets now plus the delay. msgUid
        // is set only when exactly one uid is given, otherwise it is null.
        val row = EnvelopSyncHelperModel(
            account = accountName,
            actionCode = syncAction.code,
            action = actionJson,
            executeAt = if (isDeferred)
                System.currentTimeMillis() + deferServerSyncMs
            else
                0L,
            folderName = folderName,
            msgUid = msgUids.singleOrNull()
        )
        // Collected in viewModelScope: every non-loading emission of the save flow triggers one
        // sync for the account.
        envelopeInteractor.envelopeSyncSaveData(row)
            .onEach {
                // Only the saved row's emission syncs: waiting on the loading one would hold the
                // insert back past the undo window.
                if (it.isLoading) return@onEach
                // For example, deferServerSyncMs 5,000 waits 5 s after the row is saved before
                // syncing. undoPendingDelete cancels the deferred delete through the interactor
                // but not this coroutine, so the sync still runs after the delay.
                if (isDeferred) delay(deferServerSyncMs)
                // Syncs the whole account, not only this folder.
                envelopeInteractor.syncMessages(accountName)
            }
            .launchIn(viewModelScope)
    }

    /**
     * Merges a fetched page into the list. An empty page returns at once, so it never clears rows.
     */
    private fun appendEnvelopes(folderName: String, newEnvelopes: List<EnvelopeModel>) {
        if (newEnvelopes.isEmpty()) return
        val currentState = _envelopeListState.value
        // If the list holds items from a different folder, replace instead of appending.
        if (currentState.envelopeList.isNotEmpty() && currentState.envelopeList.first().folder != folderName) {
            Log.d("EnvelopeVM", "appendEnvelopes: folder mismatch, replacing list. old=${currentState.envelopeList.first().folder}, new=$folderName")
            _envelopeListState.value = currentState.copy(envelopeList = newEnvelopes)
            return
        }
        // For example, a list [9, 7] and a page [8, 7] give existing ids {9, 7}, new rows [8] and
        // the list [9, 8, 7]. The list is ordered by descending uid, not by date.
        val existingIds = currentState.envelopeList.map { it.msguid }.toSet()
        val deduped = newEnvelopes.filterNot { it.msguid in existingIds }
        _envelopeListState.value = currentState.copy(
            envelopeList = (currentState.envelopeList + deduped).sortedByDescending { it.msguid }
        )
    }

    /**
     * Removes [msgUid] from the in-memory envelope list without writing to the database.
     * Used for the "pending delete" undo pattern: the UI updates immediately and the row
     * can be put back via [restoreEnvelope].
     *
     * Returns the removed [EnvelopeModel] and its original index, or null if [msgUid] was not found.
     */
    fun removeEnvelopeTemporarily(msgUid: Long): Pair<EnvelopeModel, Int>? {
        // The removed index is returned so restoreEnvelope can put the row back at the same
        // position.
        val currentList = _envelopeListState.value.envelopeList
        val index = currentList.indexOfFirst { it.msguid == msgUid }
        if (index == -1) return null
        val removed = currentList[index]
        // endOfPaginationReached is cleared so paging can fill the gap left by the removed row.
        _envelopeListState.value = _envelopeListState.value.copy(
            envelopeList = currentList.toMutableList().apply { removeAt(index) },
            endOfPaginationReached = false,
        )
        // The interactor's pagination is reset together with clearing endOfPaginationReached.
        envelopeInteractor.resetPagination()
        return Pair(removed, index)
    }

    /**
     * Removes multiple envelopes from the in-memory list without DB writes.
     * Returns a list of [UndoableDeletion] entries for later restoration or commit.
     */
    fun removeEnvelopesTemporarily(msgUids: List<Long>): List<UndoableDeletion> {
        // No uids, or no matching rows below, leaves the state unchanged and returns an empty
        // list.
        if (msgUids.isEmpty()) return emptyList()
        val uidSet = msgUids.toSet()
        val currentList = _envelopeListState.value.envelopeList
        val removed = mutableListOf<UndoableDeletion>()
        // Indexes are taken from the list before any removal, which is what restoreEnvelopes
        // expects. For example, [a, b, c, d] minus b and d gives [a, c]; restoring b at 1 and then
        // d at 3 rebuilds [a, b, c, d].
        currentList.forEachIndexed { index, envelope ->
            if (envelope.msguid in uidSet) {
                // Each entry keeps the row's own folder, which the undo uses when it cancels the
                // deferred delete.
                removed.add(UndoableDeletion(envelope, index, envelope.folder))
            }
        }
        if (removed.isEmpty()) return emptyList()
        _envelopeListState.value = _envelopeListState.value.copy(
            envelopeList = currentList.filterNot { it.msguid in uidSet },
            endOfPaginationReached = false,
        )
        envelopeInteractor.resetPagination()
        return removed
    }

    /** Puts [envelope] back into the list and cancels its pending delete. */
    fun undoPendingDelete(envelope: EnvelopeModel, originalIndex: Int) {
        // The row reappears at once; cancelling the deferred delete runs afterwards on the IO
        // dispatcher and is not awaited.
        restoreEnvelopes(listOf(UndoableDeletion(envelope, originalIndex, envelope.folder)))
        viewModelScope.launch(Dispatchers.IO) {
            envelopeInteractor.cancelDeferredDelete(envelope.folder, listOf(envelope.msguid))
        }
    }

    /** Puts the [deletions] back into the list and cancels their pending deletes. */
    fun undoPendingDeletes(deletions: List<UndoableDeletion>) {
        // An empty list neither restores nor cancels anything.
        if (deletions.isEmpty()) return
        restoreEnvelopes(deletions)
        viewModelScope.launch(Dispatchers.IO) {
            // One cancel call per row, in the given order, inside a single IO coroutine.
            deletions.forEach {
                envelopeInteractor.cancelDeferredDelete(it.envelope.folder, listOf(it.envelope.msguid))
            }
        }
    }

    /**
     * Cancels the scheduled deferred-delete work and runs the deferred actions of the
     * active account now, then syncs. [onComplete] is called on the main thread.
     */
    fun commitPendingDeletions(context: Context, onComplete: () -> Unit) {
        // The scheduled work is cancelled before anything else, also when no account is active.
        WorkManager.getInstance(context).cancelUniqueWork(DEFERRED_DELETE_WORK)
        val accountName = accountManagerSingleton.activeAccountOrNull?.name
        // Without an active account onComplete is called right away on the caller's thread.
        if (accountName == null) {
            onComplete()
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Commit, then sync, one after the other; a failure in either is logged and the
                // sync is skipped if the commit threw.
                envelopeInteractor.commitDeferredActions(accountName)
                envelopeInteractor.syncMessages(accountName)
            } catch (e: Exception) {
                Log.e("EnvelopeVM", "commitPendingDeletions error", e)
            }
            // onComplete runs on the main thread whether or not the work above succeeded.
            withContext(Dispatchers.Main) { onComplete() }
        }
    }

    /** Waits until the work with [workRequestId] has finished and returns its final info. */
    internal suspend fun waitForWorkCompletion(context: Context, workRequestId: UUID): WorkInfo? {
        // Polls the work state every 200 ms until it is finished; the blocking get() is why the
        // loop runs on the IO dispatcher. Returns null when no work has that id, and cancelling
        // the caller ends the wait at the next delay.
        val workManager = WorkManager.getInstance(context)
        return withContext(Dispatchers.IO) {
            var info: WorkInfo? = workManager.getWorkInfoById(workRequestId).get()
            while (info != null && !info.state.isFinished) {
                delay(200)
                info = workManager.getWorkInfoById(workRequestId).get()
            }
            info
        }
    }

    fun refresh(folderName: String, accountName: String? = null, source: String = "unknown") {
        // Both jobs are cancelled even when the return below is then taken.
        refreshJob?.cancel()
        searchJob?.cancel()
        // Needs an account in the list state; without one nothing is reloaded.
        val targetAccountName = _envelopeListState.value.activeAccount?.name ?: return
        val trace = beginRefreshTrace("refresh", folderName, source)
        // Empties the list and paging, then collects the database update for accountName and
        // folderName. Results for another account are dropped, and an empty result brings back the
        // rows that were shown before.
        refreshJob = viewModelScope.launch {
            var status = "completed"
            // Kept so an empty result does not leave the list blank: with 40 rows shown and an
            // empty result, the 40 rows come back.
            val previousList = _envelopeListState.value.envelopeList
            try {
                consecutiveDupPages = 0
                _envelopeListState.value = _envelopeListState.value.copy(
                    isLoading = true,
                    page = 0,
                    envelopeList = emptyList(),
                    endOfPaginationReached = false,
                    isLoadingMore = false,
                )
                // mapNotNull drops states without data, so only thrown errors reach catch and
                // publishError here. distinctUntilChanged skips a list equal to the one just
                // applied.
                envelopeInteractor.updateEnvelopeListDatabase(accountName, folderName)
                    .mapNotNull { it.data }
                    .distinctUntilChanged()
                    .catch {
                        status = "error"
                        Log.w("EnvelopeVM", "refresh#${trace.id} failed source=$source folder=$folderName", it)
                        publishError(it.message)
                        _envelopeListState.value = _envelopeListState.value.copy(isLoading = false)
                    }
                    .collectLatest { envelopes ->
                        if (_envelopeListState.value.activeAccount?.name != targetAccountName) return@collectLatest
                        // Written only while the active account in state still matches the one the
                        // refresh started for.
                        _envelopeListState.value = _envelopeListState.value.copy(
                            isLoading = false,
                            envelopeList = envelopes.ifEmpty { previousList },
                        )
                    }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine still stops; the status only labels
                // the trace line.
                status = "cancelled"
                throw e
            } finally {
                // Every outcome, including cancellation, writes the END trace line.
                endRefreshTrace("refresh", trace, source, status)
            }
        }
    }

    /**
     * Reloads the first page of a folder without emptying the list first. The job goes into
     * outboxJob only for the outbox, so refresh() does not cancel these reloads and several can
     * run at once.
     */
    fun refreshEnvelopeList(folderName: String, scrollToTop: Boolean = false, source: String = "unknown") {
        val targetAccountName = _envelopeListState.value.activeAccount?.name ?: return
        val trace = beginRefreshTrace("refreshEnvelopeList", folderName, source, "scrollToTop=$scrollToTop")
        val job = viewModelScope.launch {
            var status = "completed"
            try {
                // page 1 marks the first page as loaded by this reload, so the next loadEnvelopes
                // asks for page 2.
                _envelopeListState.value = _envelopeListState.value.copy(
                    page = 1,
                    endOfPaginationReached = false,
                )
                envelopeInteractor.resetPagination()
                // Outbox rows come from the live outbox flow, newest datetime first; a new
                // snapshot replaces the list only when its uid sequence differs.
                if (folderName == "INBOX/outbox") {
                    envelopeInteractor.observeOutbox()
                        .map { outbox: List<OutboxModel> ->
                            outbox.sortedByDescending { it.datetime }.map { o -> o.toEnvelopeModel() }
                        }
                        .distinctUntilChanged { old, new -> old.map { it.msguid } == new.map { it.msguid } }
                        .onStart { _envelopeListState.value = _envelopeListState.value.copy(isLoading = true) }
                        .catch {
                            status = "error"
                            publishError(it.message)
                            _envelopeListState.value = _envelopeListState.value.copy(isLoading = false)
                        }
                        .collectLatest { envelopes ->
                            if (_envelopeListState.value.activeAccount?.name != targetAccountName) return@collectLatest
                            _envelopeListState.value = _envelopeListState.value.copy(
                                isLoading = false,
                                envelopeList = envelopes,
                            )
                        }
                } else {
                    // collect, not collectLatest, so every state is handled in order.
                    envelopeInteractor.updateEnvelopeListDatabase(folderName = folderName)
                        .onStart { _envelopeListState.value = _envelopeListState.value.copy(isLoading = true) }
                        .catch {
                            status = "error"
                            publishError(it.message)
                            _envelopeListState.value = _envelopeListState.value.copy(isLoading = false)
                        }
                        .collect { state ->
                            if (_envelopeListState.value.activeAccount?.name != targetAccountName) return@collect
                            // Data replaces the whole list and passes on the scrollToTop request.
                            state.data?.let { envelopes ->
                                _envelopeListState.value = _envelopeListState.value.copy(
                                    isLoading = false,
                                    envelopeList = envelopes,
                                    shouldScrollToTop = scrollToTop,
                                )
                            }
                            // A state holding both data and a message applies the data first and
                            // then shows the error.
                            state.message?.let {
                                status = "error"
                                publishError(it)
                                _envelopeListState.value = _envelopeListState.value.copy(isLoading = false)
                            }
                        }
                }
            } catch (e: CancellationException) {
                status = "cancelled"
                throw e
            } finally {
                endRefreshTrace("refreshEnvelopeList", trace, source, status)
            }
        }
        // The outbox collector never ends: keep it where leaving the folder cancels it.
        if (folderName == "INBOX/outbox") { outboxJob?.cancel(); outboxJob = job }
    }

    /**
     * Restores previously removed envelopes back into the in-memory list.
     */
    fun restoreEnvelopes(deletions: List<UndoableDeletion>) {
        // An empty list changes nothing.
        if (deletions.isEmpty()) return
        val currentList = _envelopeListState.value.envelopeList.toMutableList()
        // Sort by original index so we insert in the correct order
        deletions.sortedBy { it.originalIndex }.forEach { (envelope, originalIndex, _) ->
            currentList.add(originalIndex.coerceAtMost(currentList.size), envelope)
        }
        // The list scrolls to the top when any row goes back to index 0.
        _envelopeListState.value = _envelopeListState.value.copy(
            envelopeList = currentList,
            shouldScrollToTop = deletions.any { it.originalIndex == 0 }
        )
    }

    /**
     * Text search state. A non-empty currentSearchQuery means a text search; a new text search
     * empties the label and its folder, and a new label search empties these two.
     */
    private var currentSearchQuery = ""
    private var currentSearchFolder = ""

    /** State of the active advanced (label) search. */
    private var currentAdvancedSearchLabel = ""
    /**
     * Folder and subject that go with currentAdvancedSearchLabel; an empty subject means no
     * subject filter.
     */
    private var currentAdvancedSearchFolder = ""
    private var currentAdvancedSearchSubject = ""

    /**
     * True only in search mode with a text query or a label stored.
     */
    fun isSearchActive(): Boolean =
        _envelopeListState.value.isSearching &&
            (currentAdvancedSearchLabel.isNotEmpty() || currentSearchQuery.isNotEmpty())

    /**
     * Compares with the stored sanitised query, so "foo " does not match a stored "foo".
     */
    fun isSearchingWithQuery(query: String): Boolean =
        _envelopeListState.value.isSearching && currentSearchQuery == query

    /** Refresh the current active search without resetting isSearching state. */
    fun refreshCurrentSearch(source: String = "unknown") {
        // The query is cut to 60 characters in the log.
        Log.d("EnvelopeVM", "refreshCurrentSearch: source=$source query='${currentSearchQuery.take(60)}' label='$currentAdvancedSearchLabel' folderQuery='$currentSearchFolder' folderLabel='$currentAdvancedSearchFolder'")
        when {
            // Text search wins when both kinds are stored; neither runs when both are empty.
            currentSearchQuery.isNotEmpty() -> getEnvelopeByQuery(currentSearchFolder, currentSearchQuery, loadMore = false)
            // A stored empty subject is passed as null.
            currentAdvancedSearchLabel.isNotEmpty() -> advancedSearch(
                currentAdvancedSearchLabel,
                currentAdvancedSearchFolder,
                currentAdvancedSearchSubject.ifEmpty { null },
                loadMore = false
            )
        }
    }

    /**
     * Handles search text input: updates the subject of an active label search, or
     * starts a query search for non-empty [text].
     */
    fun onSearchTextChanged(folderName: String, text: String) {
        // While a label search is active, the text only sets its subject filter; no text search
        // starts.
        if (currentAdvancedSearchLabel.isNotEmpty()) {
            val newSubject = when {
                // Blank text clears the subject, so "   " reruns the label search without a
                // filter.
                text.isBlank() -> ""
                else -> text
            }
            // An unchanged subject does not rerun the search.
            if (newSubject == currentAdvancedSearchSubject) return
            advancedSearch(
                userLabelName = currentAdvancedSearchLabel,
                folderName = currentAdvancedSearchFolder.ifEmpty { folderName },
                subject = newSubject.takeIf { it.isNotEmpty() },
            )
            return
        }
        // Empty text is ignored and does not leave search mode.
        if (text.isEmpty()) return
        // The same query that is already shown is not searched again.
        if (isSearchingWithQuery(text)) return
        // getEnvelopeByQuery sanitises the text and starts a new search.
        getEnvelopeByQuery(folderName, text)
    }

    /**
     * Searches by user label, optionally narrowed by subject, 50 rows a page. A new search empties
     * the list and uses page 1; loadMore appends the page that fetchNewEnvelopes has already
     * advanced to.
     */
    fun advancedSearch(userLabelName: String, folderName: String, subject: String? = null, loadMore: Boolean = false) {
        if (!loadMore) {
            // New search: cancel in-flight search and refresh jobs, reset accumulation
            searchJob?.cancel()
            refreshJob?.cancel()
            currentSearchQuery = ""
            currentSearchFolder = ""
            currentAdvancedSearchLabel = userLabelName
            currentAdvancedSearchFolder = folderName
            // A blank subject is stored as "".
            currentAdvancedSearchSubject = subject?.takeIf { it.isNotBlank() } ?: ""
            _envelopeListState.value = _envelopeListState.value.copy(
                isLoading = true,
                page = 1,
                envelopeList = emptyList(),
                endOfPaginationReached = false,
                isLoadingMore = false,
            )
        }
        var gotResultOrError = false
        // Page 1 after a new search, or the value fetchNewEnvelopes raised for loadMore.
        val nextPage = _envelopeListState.value.page
        // The subject comes from the stored field, not from the parameter, so a loadMore call
        // keeps filtering by the subject of the search it extends.
        searchJob = envelopeInteractor.advancedSearch(nextPage, 50, folderName, userLabelName, currentAdvancedSearchSubject.takeIf { it.isNotEmpty() })
            .onStart {
                // A new search shows the full loading state; loadMore shows only the load-more
                // indicator.
                _envelopeListState.value = _envelopeListState.value.copy(
                    isLoading = !loadMore,
                    isLoadingMore = loadMore,
                )
            }
            .onEach { response ->
                _envelopeListState.value = _envelopeListState.value.copy(isLoading = response.isLoading && !loadMore)

                // Data first: accumulate and keep search active
                response.data?.let { rows ->
                    gotResultOrError = true
                    // Search mode is switched on only once rows arrive.
                    _envelopeListState.value = _envelopeListState.value.copy(
                        isSearching = true,
                    )
                    // A new search starts from empty; loadMore appends to the rows already shown.
                    val merged = (if (loadMore) _envelopeListState.value.envelopeList else emptyList()) + rows
                    // distinctBy keeps the first row for each uid, so rows already shown win over
                    // repeats.
                    val distinct = merged.distinctBy { it.msguid }
                    // 50 rows leave paging open and 37 end it. The labels IMPORTANT and
                    // IMPORTANT_ALL always end after a single page.
                    val reachedEnd = rows.size < 50 || userLabelName == "IMPORTANT" || userLabelName == "IMPORTANT_ALL"
                    _envelopeListState.value = _envelopeListState.value.copy(
                        isLoading = false,
                        envelopeList = distinct,
                        endOfPaginationReached = reachedEnd,
                        isLoadingMore = false,
                    )
                }

                // Error second: leaves search mode
                response.message?.let {
                    // An error here also leaves search mode.
                    gotResultOrError = true
                    publishError(it)
                    _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false, isSearching = false)
                }

                // Any state that is no longer loading hides the load-more indicator.
                if (!response.isLoading) {
                    _envelopeListState.value = _envelopeListState.value.copy(isLoadingMore = false)
                }
            }
            .catch {
                // A thrown error after a result or message only ends the flow; without either it
                // is shown and search mode ends.
                if (!gotResultOrError) {
                    publishError(it.message)
                    _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false, isSearching = false)
                }
            }
            .onCompletion {
                // onCompletion also runs when the job is cancelled; without any data or message
                // the search state is cleared.
                if (!gotResultOrError) {
                    _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false, isSearching = false)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Text search of a folder, 50 rows a page. A new search stores the query and folder and
     * empties the list; loadMore appends the next page, and results that arrive after the stored
     * query or folder changed are dropped.
     */
    fun getEnvelopeByQuery(folderName: String, query: String, loadMore: Boolean = false) {
        if (!loadMore) {
            // Cancel in-flight search and refresh on new query
            searchJob?.cancel()
            refreshJob?.cancel()
        }
        // Replace embedded newlines, collapse runs of whitespace and trim.
        val sanitised = query
            .replace("\n", " ")
            .replace("\r", " ")
            .replace(WHITESPACE_REGEX, " ")
            .trim()
        // Too long: the error is shown and search mode ends, while the jobs above may already have
        // been cancelled.
        if (sanitised.length > MAX_SEARCH_QUERY_LENGTH) {
            _errorState.value = "Search query is too long"
            _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false, isSearching = false)
            return
        }
        val effectiveQuery = sanitised
        // A query that is empty after sanitising ends search mode without an error.
        if (effectiveQuery.isEmpty()) {
            // blank query: leave search mode
            _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false, isSearching = false)
            return
        }
        // Stored only for a new search; fetchNewEnvelopes passes these stored values back in for
        // loadMore.
        if (!loadMore) {
            // The label subject is left as it is; it is unused while the label is empty.
            currentAdvancedSearchLabel = ""
            currentAdvancedSearchFolder = ""
            currentSearchQuery = effectiveQuery
            currentSearchFolder = folderName
            _envelopeListState.value = _envelopeListState.value.copy(
                isLoading = true,
                page = 1,
                envelopeList = emptyList(),
                endOfPaginationReached = false,
                isLoadingMore = false,
            )
        }
        var gotResultOrError = false
        val nextPage = _envelopeListState.value.page
        // Same page number rules as advancedSearch: 1 for a new search, the raised page for
        // loadMore.
        searchJob = envelopeInteractor.getEnvelopeByQuery(nextPage, 50, folderName, effectiveQuery)
            .onStart {
                _envelopeListState.value = _envelopeListState.value.copy(
                    isLoading = !loadMore,
                    isLoadingMore = loadMore,
                )
            }
            .onEach { response ->
                // Only apply results if the query/folder hasn't changed since this search started.
                if (currentSearchQuery != effectiveQuery || currentSearchFolder != folderName) {
                    // For example, a search for "foo" still running after the user typed "foob":
                    // the stored query is now "foob", so every emission for "foo" is skipped.
                    Log.d("EnvelopeVM", "getEnvelopeByQuery: skipping stale result query='$effectiveQuery' folder=$folderName currentQuery='$currentSearchQuery' currentFolder=$currentSearchFolder")
                    return@onEach
                }
                _envelopeListState.value = _envelopeListState.value.copy(isLoading = response.isLoading && !loadMore)

                // Data first: accumulate
                response.data?.let { rows ->
                    gotResultOrError = true
                    _envelopeListState.value = _envelopeListState.value.copy(
                        isSearching = true,
                    )
                    // A new search emptied the list beforehand, so this merge only accumulates
                    // across loadMore pages.
                    val merged = _envelopeListState.value.envelopeList + rows
                    val deduped = merged.distinctBy { it.msguid }
                    // A page with fewer than 50 rows ends paging.
                    val reachedEnd = rows.size < 50
                    Log.d("EnvelopeVM", "getEnvelopeByQuery: merged ${deduped.size} total, reachedEnd=$reachedEnd")
                    _envelopeListState.value = _envelopeListState.value.copy(
                        isLoading = false,
                        envelopeList = deduped,
                        endOfPaginationReached = reachedEnd,
                        isLoadingMore = false,
                    )
                }

                // Error second
                response.message?.let {
                    // Unlike advancedSearch, an error message here keeps search mode on.
                    Log.v("EnvelopeList", it)
                    gotResultOrError = true
                    publishError(it)
                    _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false)
                }
            }
            .catch {
                // A thrown error with no earlier result or message leaves search mode.
                if (!gotResultOrError) {
                    publishError(it.message)
                    _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false, isSearching = false)
                }
            }
            .onCompletion {
                // onCompletion also runs when the job is cancelled; without any data or message
                // search mode is cleared.
                if (!gotResultOrError) {
                    _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false, isSearching = false)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Fetches the next page of [folderName] for the active account and appends it to the
     * list. Stale data for an account that is no longer active is discarded. The end of
     * pagination is reached on an empty page or after two pages in a row that held only
     * duplicates.
     */
    internal fun loadEnvelopes(folderName: String) {
        // The account is captured at start so data arriving after a switch can be recognised and
        // dropped.
        val targetAccount = _envelopeListState.value.activeAccount?.name
        if (targetAccount == null) {
            Log.w("EnvelopeVM", "loadEnvelopes: no activeAccount, aborting")
            return
        }

        // Both flags are read in onCompletion: the first decides whether loading flags still need
        // clearing, the second whether the cursor may advance.
        var hasResultOrError = false
        var fetchSucceeded = false

        // Skip if a pagination job is already running.
        if (paginationJob?.isActive == true) {
            // A running page job acts as the lock; a second call returns without touching any
            // state.
            Log.w("EnvelopeVM", "loadEnvelopes: paginationJob already active — skipping (isLoadingMore guard must have leaked)")
            return
        }

        val listSize = _envelopeListState.value.envelopeList.size
        val previousPage = _envelopeListState.value.page
        // For example, page 2 requests page 3, and the log shows offset 200.
        val nextPage = previousPage + 1
        Log.i("EnvelopeVM", "loadEnvelopes: START targetAccount=$targetAccount, listSize=$listSize, lastLoadedPage=$previousPage, nextPage=$nextPage, offset=${previousPage * 100}, folder=$folderName")
        // 100 rows a page. The job is stored so later calls see it as the lock.
        paginationJob = envelopeInteractor.execute(nextPage, 100, folderName)
            .onEach { dataState ->
                val data = dataState.data
                if (dataState.isLoading) {
                    // On an empty list the full loading state shows; otherwise only the load-more
                    // indicator.
                    val isFirstPage = _envelopeListState.value.envelopeList.isEmpty()
                    _envelopeListState.value = _envelopeListState.value.copy(isLoading = isFirstPage, isLoadingMore = true)
                    Log.d("EnvelopeVM", "loadEnvelopes: loading emission, nextPage=$nextPage, isPagination=${!isFirstPage}")
                } else if (data != null) {
                    hasResultOrError = true
                    fetchSucceeded = true

                    // Discard data that belongs to an account that is no longer active.
                    val currentActiveAcct = _envelopeListState.value.activeAccount?.name
                    Log.d("EnvelopeVM", "loadEnvelopes: DATA received ${data.size} items, targetAccount=$targetAccount, currentActive=$currentActiveAcct, reachedEnd=${data.isEmpty()}")
                    // Data for an account that is no longer active is dropped; fetchSucceeded is
                    // already true, but onCompletion checks the account again.
                    if (currentActiveAcct != targetAccount) {
                        Log.w("EnvelopeVM", "loadEnvelopes: SKIPPING stale data — target=$targetAccount but active=$currentActiveAcct")
                        return@onEach
                    }

                    // An empty page ends paging at once.
                    val reachedEnd = data.isEmpty()
                    val preSize = _envelopeListState.value.envelopeList.size
                    appendEnvelopes(folderName, data)
                    val postSize = _envelopeListState.value.envelopeList.size
                    // A non-empty page that left the list size unchanged added only duplicates.
                    // Two such pages in a row end paging, while one page with new rows resets the
                    // streak.
                    val allDup = data.isNotEmpty() && preSize == postSize
                    if (allDup) consecutiveDupPages++ else consecutiveDupPages = 0
                    val endReached = reachedEnd || consecutiveDupPages >= 2
                    Log.d("EnvelopeVM", "loadEnvelopes: after append oldSize=$preSize newSize=$postSize allDuplicates=$allDup dupStreak=$consecutiveDupPages endOfPaginationReached=$endReached (cursor advance deferred to onCompletion)")
                    // Starts the cooldown that fetchNewEnvelopes measures.
                    lastFetchCompletedAt = System.currentTimeMillis()
                    _envelopeListState.value = _envelopeListState.value.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        endOfPaginationReached = endReached,
                    )
                } else if (dataState.message != null) {
                    hasResultOrError = true
                    // After an error the cursor stays, so the next fetch asks for the same page
                    // again.
                    fetchSucceeded = false
                    Log.e("EnvelopeVM", "loadEnvelopes: ERROR message=${dataState.message}, targetAccount=$targetAccount")
                    publishError(DataState.error<Any>(dataState.message ?: "Unknown error").message, "Unknown error")
                    _envelopeListState.value = _envelopeListState.value.copy(
                        isLoading = false,
                        isLoadingMore = false,
                    )
                }
            }
            .catch {
                // A thrown error clears both loading flags; the page does not advance.
                hasResultOrError = true
                publishError(it.message)
                _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false)
            }
            .onCompletion {
                // The page cursor only advances after a successful fetch for the same account.
                if (fetchSucceeded && _envelopeListState.value.activeAccount?.name == targetAccount) {
                    // The cursor moves only here, once the flow has ended, and only for the
                    // account the page was fetched for.
                    _envelopeListState.value = _envelopeListState.value.copy(page = nextPage)
                }
                // A flow that ended with no data and no error still clears the loading flags.
                if (!hasResultOrError) _envelopeListState.value = _envelopeListState.value.copy(isLoading = false, isLoadingMore = false)
            }
            .launchIn(viewModelScope)
    }

    /**
     * Replaces the selection with the uids of every row currently in the list.
     */
    fun addAllMessagesToSelected(){
        _envelopeListState.value = _envelopeListState.value.copy(
            selectedEnvelopesUidList = _envelopeListState.value.envelopeList.map {
                it.msguid
            }.toMutableList()
        )
    }


    /**
     * Cancels the switch and page jobs at once, then loads on the IO dispatcher once the migration
     * latch opens.
     */
    fun initialLoadData(folderName: String = "INBOX") {
        Log.d("EnvelopeVM", "initialLoadData: folder=$folderName")
        // Cancel any in-flight init jobs before launching new ones.
        switchAccountJob?.cancel()
        switchAccountJob = null
        paginationJob?.cancel()
        paginationJob = null
        viewModelScope.launch(Dispatchers.IO) {
            // Wait (up to 5 seconds) for the database migration to complete before reading.
            BaseApplication.migrationCompleteLatch.await(5L, TimeUnit.SECONDS)
            doInitialLoadData(folderName)
        }
    }

    /**
     * Runs on the IO dispatcher from initialLoadData.
     */
    private fun doInitialLoadData(folderName: String) {
        val singleton = accountManagerSingleton.activeAccountOrNull
        if (singleton == null) {
            Log.w("EnvelopeVM", "initialLoadData: no active account")
            return
        }
        // Re-entry guard; putIfAbsent is atomic.
        val key = "${singleton.name}:${folderName}"
        // putIfAbsent returns the previous value, so a non-null result means the same account and
        // folder are already loading.
        if (activeInitialLoadKeys.putIfAbsent(key, true) != null) {
            Log.d("EnvelopeVM", "initialLoadData: SKIPPING duplicate initial load for $key")
            return
        }
        try {
        val currentInMemory = _envelopeListState.value.activeAccount
        // A different account in state is handed to switchAccount on the main thread instead of
        // being loaded here.
        if (currentInMemory != null && currentInMemory.name != singleton.name) {
            Log.i("EnvelopeVM", "initialLoadData: account changed from ${currentInMemory.name} " +
                    "to ${singleton.name}, routing to switchAccount")
            viewModelScope.launch(Dispatchers.Main) { switchAccount(singleton) }
            return
        }
        // Empties the list, sets page 0 and stores the account with its tokens before any rows are
        // read.
        consecutiveDupPages = 0
        _envelopeListState.value = _envelopeListState.value.copy(
            isLoading = true,
            page = 0,
            envelopeList = emptyList(),
            endOfPaginationReached = false,
            activeAccount = singleton,
            activeAccountAccessToken = accountManagerSingleton.getAuthTokenForAccount(singleton),
            activeAccountRefreshToken = accountManagerSingleton.getRefreshTokenForAccount(singleton),
            otherAccountsList = accountManagerSingleton.getInactiveAccounts()
        )

        // The database read, the sync and the account refresh below are launched and not awaited,
        // so the key is released while they may still run.
        viewModelScope.launch(Dispatchers.IO) {
            // First database page: 100 rows from offset 0.
            val envelopes = envelopeInteractor.getEnvelopesFromDbOnly(100, 0, folderName, singleton.name)
            withContext(Dispatchers.Main) {
                _envelopeListState.value = _envelopeListState.value.copy(
                    isLoading = false,
                    envelopeList = envelopes
                )
            }
        }
        // The sync runs after the cached rows have been requested; syncWithServerIfNeeded has its
        // own key guard.
        viewModelScope.launch { syncWithServerIfNeeded(folderName, singleton.name) }
        // A failure while refreshing accounts is logged and does not affect the list.
        viewModelScope.launch { try { loadAccounts() } catch (e: Exception) { Log.e("EnvelopeVM", "initialLoadData: error loading accounts", e) } }
        } finally {
            // Removed on every path, including the switchAccount route above.
            activeInitialLoadKeys.remove(key)
        }
    }

    /**
     * Cancels any switch, page or sync still running, resets the duplicate-page streak and runs
     * SwitchAccountAction for the account in a new job.
     */
    fun switchAccount(account: Account) {
        val accountName = account.name
        Log.i("EnvelopeVM", "switchAccount: BEGIN switching to $accountName, cancelling: switchJob=${switchAccountJob?.isActive}, paginationJob=${paginationJob?.isActive}, syncJob=${syncJob?.isActive}")
        switchAccountJob?.cancel()
        paginationJob?.cancel()
        paginationJob = null
        syncJob?.cancel()
        syncJob = null
        consecutiveDupPages = 0
        // The job is stored so the next switch, initialLoadData or resetState can cancel it.
        switchAccountJob = viewModelScope.launch { SwitchAccountAction(account, this@EnvelopeListViewModel)() }
    }

    /** Launches a server sync of [folderName] for [accountName] and stores it as [syncJob]. */
    internal fun syncWithServerIfNeeded(folderName: String, accountName: String): Job {
        // The key check runs inside the coroutine: a duplicate for the same account and folder
        // returns without syncing, but its job still becomes syncJob.
        val job = viewModelScope.launch {
            val key = "$accountName:$folderName"
            if (activeSyncKeys.putIfAbsent(key, true) != null) return@launch
            try {
                // Any exception from the sync is logged; the key is released and the follow-up
                // below still runs.
                envelopeInteractor.syncMessages(accountName)
            } catch (e: Exception) {
                Log.w("EnvelopeVM", "syncWithServerIfNeeded failed", e)
            } finally {
                // Released before the follow-up call, which therefore runs outside the guard.
                activeSyncKeys.remove(key)
            }
            // Runs after syncMessages whether it succeeded or failed.
            syncWithServerIfNeededJob(accountName, folderName)
        }
        syncJob = job
        return job
    }

    /**
     * Reads the active account from state when the coroutine runs, not when it is launched. A
     * failed token or account lookup is logged and leaves the state unchanged.
     */
    private fun loadAccounts(): Job =
        viewModelScope.launch {
            // Refreshes the tokens of the active account and the inactive account list.
            try {
                val activeAccount = _envelopeListState.value.activeAccount
                _envelopeListState.value = _envelopeListState.value.copy(
                    activeAccountAccessToken = activeAccount?.let(accountManagerSingleton::getAuthTokenForAccount),
                    activeAccountRefreshToken = activeAccount?.let(accountManagerSingleton::getRefreshTokenForAccount),
                    otherAccountsList = accountManagerSingleton.getInactiveAccounts(),
                )
            } catch (exception: Exception) {
                Log.w("EnvelopeVM", "loadAccounts: error refreshing account list", exception)
            }
        }

    /**
     * Toggles one uid: [5, 9] with 9 gives [5], and with 3 gives [5, 9, 3].
     */
    fun selectedMessageList(msgUid: Long) {
        val updatedList = _envelopeListState.value.selectedEnvelopesUidList.toMutableList().apply {
            if (contains(msgUid)) {
                remove(msgUid)
            } else {
                add(msgUid)
            }
        }
        _envelopeListState.value = _envelopeListState.value.copy(
            selectedEnvelopesUidList = updatedList
        )
    }

    /**
     * Empties the selection with a new list.
     */
    fun cleanSelectedMessageList() {
        _envelopeListState.value = _envelopeListState.value.copy(
            selectedEnvelopesUidList = arrayListOf()
        )
    }

    /**
     * Leaves search mode with page 1 and paging open; query, the rows and the loading flags are
     * left unchanged.
     */
    fun clearSearch() {
        // Cancel any in-flight search coroutine first so it cannot write
        // results to state after search mode has been left.
        searchJob?.cancel()
        // Both the text and the label search state are emptied.
        currentSearchQuery = ""
        currentSearchFolder = ""
        currentAdvancedSearchLabel = ""
        currentAdvancedSearchFolder = ""
        currentAdvancedSearchSubject = ""
        _envelopeListState.value = _envelopeListState.value.copy(
            isSearching = false,
            endOfPaginationReached = false,
            page = 1
        )
    }

    /**
     * Cancels all jobs and resets all in-memory state to its defaults.
     */
    fun resetState() {
        // Cancels the refresh, search, sync, page and switch jobs before any state is reset.
        refreshJob?.cancel()
        searchJob?.cancel()
        syncJob?.cancel()
        paginationJob?.cancel()
        paginationJob = null
        switchAccountJob?.cancel()
        switchAccountJob = null

        markedSeen.clear()
        // Lets the next ensureInitialized run a full initial load again.
        isInitialized = false

        // Reset search/query
        currentSearchQuery = ""
        currentSearchFolder = ""
        currentAdvancedSearchLabel = ""
        currentAdvancedSearchFolder = ""

        // Reset folder and UI state
        _activeFolder.value = "INBOX"
        // The error flags go back to their starting values together with the folder.
        _hasError412.value = false
        _errorState.value = ""

        // Clear query
        query.value = ""

        // Reset list state to default
        _envelopeListState.value = EnvelopeListState()
    }

    /**
     * Restores an envelope at its original index after a pending-delete undo.
     */
    fun restoreEnvelope(envelope: EnvelopeModel, originalIndex: Int) {
        // Restores the row without cancelling its pending delete; undoPendingDelete also cancels
        // it.
        restoreEnvelopes(listOf(UndoableDeletion(envelope, originalIndex, envelope.folder)))
    }

    /**
     * Clears the [EnvelopeListState.shouldScrollToTop] flag after the UI has applied
     * the scroll-to-top effect, preventing re-scroll on recomposition.
     */
    fun clearRestoreScrollFlag() {
        // Clears the same shouldScrollToTop flag as clearScrollToTopFlag.
        _envelopeListState.value = _envelopeListState.value.copy(shouldScrollToTop = false)
    }
}
