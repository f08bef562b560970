/*
 * Holds the label list and the selected label id for the label screens, and answers account
 * questions read from the Android account store. Each label change (save, delete, update) runs an
 * interactor flow in viewModelScope and, on a successful response, reloads the whole list through
 * getLabelsFromServer. That reload sets the loading flag, merges the result into the state and
 * then sets the list to exactly what the server returned. The loading flag is also set from each
 * response's isLoading. The selected label is only a plain id and changes only through
 * setSelectedLabel and clearLabels.
 */
package lv.inbox.v2.labels.data.server

import android.accounts.AccountManager
import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.nio.channels.UnresolvedAddressException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.serialization.json.Json
import lv.inbox.v2.labels.data.LabelsListState
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.messagelist.model.EnvelopeModel
import lv.inbox.v2.messagelist.ui.screens.ALL_LABELS
import lv.inbox.v2.messagelist.ui.screens.UNREAD_ID
import lv.inbox.v2.network.NetworkError
import lv.inbox.v2.rest.UserDataApiService

@HiltViewModel
class LabelsViewModel @Inject constructor(
    private val labelsInteractor: LabelsInteractor,
    private val accountManagerSingleton: AccountManagerSingleton
) : ViewModel() {
    /**
     * Every update copies the current state, so fields a step does not set are kept.
     */
    private val _labelsListState = MutableStateFlow(LabelsListState())
    val labelsListState: StateFlow<LabelsListState> = _labelsListState

    /**
     * Starts at ALL_LABELS, which the rest of the class treats as no label filter.
     */
    private val _selectedLabel = MutableStateFlow(ALL_LABELS)
    val selectedLabel: StateFlow<Int> = _selectedLabel

    /**
     * Resets both the list and the selection to their starting values.
     */
    fun clearLabels() {
        _labelsListState.value = LabelsListState()
        _selectedLabel.value = ALL_LABELS
    }

    fun setSelectedLabel(labelId: Int) {
        _selectedLabel.value = labelId
    }

    fun saveLabel(userLabel: UserLabel) {
        labelsInteractor.saveLabel(userLabel)
            .onEach { response ->
                _labelsListState.value = _labelsListState.value.copy(isLoading = response.isLoading)
                if (response.data != null){
                    // Saving reloads only on non-empty data, while delete and update reload on any
                    // non-null data.
                    if (response.data.isNotEmpty()){
                        getLabelsFromServer()
                    }
                }
            }.launchIn(viewModelScope)
    }

    fun onBackPressed(envelope: EnvelopeModel, envelopeViewModel: EnvelopeListViewModel) {
        // Only UNREAD_ID does anything: the envelope's folder is queried again with "UNSEEN".
        // ALL_LABELS and any other id leave the envelope list as it is.
        if (selectedLabel.value != ALL_LABELS){
            if (selectedLabel.value == UNREAD_ID){
                envelopeViewModel.getEnvelopeByQuery(envelope.folder, "UNSEEN")
            }
        }
    }

    fun deleteLabel(labelId: Int) {
        labelsInteractor.deleteLabel(labelId)
            .onEach { response ->
                _labelsListState.value = _labelsListState.value.copy(isLoading = response.isLoading)
                if (response.data != null){
                    getLabelsFromServer()
                }
            }.launchIn(viewModelScope)
    }

    fun updateLabel(userLabel: UserLabel) {
        labelsInteractor.updateLabel(userLabel)
            .onEach { response ->
                _labelsListState.value = _labelsListState.value.copy(isLoading = response.isLoading)
                if (response.data != null){
                    getLabelsFromServer()
                }
            }.launchIn(viewModelScope)
    }

    fun refresh() = getLabelsFromServer()

    /**
     * Exact, case-sensitive match against the names of the labels shown.
     */
    fun isLabelAlreadyExist(labelName: String): Boolean =
        _labelsListState.value.labelList.any { it.labelName == labelName }

    fun getLabelsFromServer() {
        labelsInteractor.getLabels()
            .onStart {
                _labelsListState.value = _labelsListState.value.copy(isLoading = true)
            }
            .catch {error: Throwable ->
                Log.e("LabelList","getLabelsFromServer error: ".plus(if (error == NetworkError.NoInternetOrDns || error is UnresolvedAddressException) "No internet connection" else ""), error)
                // catch ends the flow after an error, so this and the onCompletion step both clear
                // the loading flag.
                _labelsListState.value = _labelsListState.value.copy(isLoading = false)
            }
            .onEach { res ->
                _labelsListState.value = _labelsListState.value.copy(isLoading = res.isLoading)
                res.message?.let { message ->
                    Log.v("LabelList", message)
                }
                if (res.data != null){
                    if (res.data.isNotEmpty()){
                        appendLabels(res.data)
                        _labelsListState.value = _labelsListState.value.copy(labelList = res.data)
                    } else {
                        // An empty non-null result clears the list. Null data leaves the current
                        // list unchanged.
                        _labelsListState.value = _labelsListState.value.copy(labelList = emptyList())
                    }
                }
            }
            .onCompletion {
                // onCompletion runs on normal end, error or cancellation.
                _labelsListState.value = _labelsListState.value.copy(isLoading = false)
            }
            .launchIn(viewModelScope)
    }

    /**
     * Example: current ids [3, 1] and new ids [1, 5] give 3, the new 1, then 5. Sorted by id from
     * high to low, this is [5, 3, 1].
     */
    private fun appendLabels(userLabelList: List<UserLabel>) {
        // Later entries with the same id replace earlier ones
        _labelsListState.value = _labelsListState.value.copy(labelList = (_labelsListState.value.labelList + userLabelList)
            .associateBy {
                it._id
            }.values
            .distinctBy {
                it._id
            }.sortedByDescending { userLabel ->
                userLabel._id
            }.toMutableList())

        val labels = _labelsListState.value.labelList.size.toString()
    }

    fun isEuDomain(context: Context): Boolean {
        // Without an active account the answer is false, and the store is not read.
        val activeAccount = accountManagerSingleton.getActiveAccountOrNull() ?: return false
        val domainId = AccountManager.get(context).getUserData(activeAccount, "domain_id")
        // True only when the stored domain_id is exactly 82.
        return domainId.toInt() == 82
    }

    /**
     * The account's Mail Plus state. Play Services availability decides only where an upgrade is
     * bought, not whether the account has one.
     */
    fun isMailPlus(context: Context, isGoogleApiAvailable: Boolean): Boolean =
        isMailPlusAccount(context)

    fun isMailPlusAccount(context: Context): Boolean {
        val activeAccount = accountManagerSingleton.getActiveAccountOrNull() ?: return false
        val mailPlus = AccountManager.get(context).getUserData(activeAccount, "mail_plus")

        if (mailPlus != null && mailPlus.isNotBlank()) {
            try {
                // Extra keys in the stored JSON are skipped, so only the known transaction fields
                // have to be present.
                val json = Json { ignoreUnknownKeys = true }
                val activeTransaction = json.decodeFromString<UserDataApiService.Companion.ActiveTransaction>(mailPlus)
                // Cuts a '+' offset or 'Z' suffix, and the remaining local time is then read as
                // UTC.
                val finishStr = activeTransaction.finish.substringBefore('+').substringBefore('Z')
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                val finishDate = sdf.parse(finishStr)

                val now = Date()
                // A finish time that is now or already past counts as inactive.
                val isActive = finishDate != null && now.before(finishDate)

                return isActive
            } catch (e: Exception) {
                // Any decode or parse failure is logged with the raw data, and the method then
                // returns false below.
                Log.e("MailPlusCheck", "Failed to parse Mail Plus data: $mailPlus", e)
            }
        }
        return false
    }
}
