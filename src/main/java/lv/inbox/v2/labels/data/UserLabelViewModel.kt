/*
 * Keeps user labels in sync between a remote API repository and a local repository. Each operation
 * launches on viewModelScope with Dispatchers.IO, calls the API first, then writes the outcome
 * locally. Because both steps sit in one runCatching block, an exception from the API call skips
 * the local write and is only logged under TAG. Factory builds the same view model from two given
 * repositories.
 */
package lv.inbox.v2.labels.data

import android.accounts.Account
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.v2.labels.api.UserLabelApiRepositoryImpl

@HiltViewModel
class UserLabelViewModel @Inject constructor(
    private val userLabelsRepositoryImpl: UserLabelsRepositoryImpl,
    private val userLabelApiRepositoryImpl: UserLabelApiRepositoryImpl,
) : ViewModel() {
    companion object {
        const val TAG = "UserLabelViewModel"
    }

    fun loadLabelsFromServer(account: Account) {
        // Declared outside the coroutine so the failure handler can still see a response that
        // arrived before a later step threw.
        var userLabelApiResponse: UserLabelList? = null
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                userLabelApiResponse =
                    userLabelApiRepositoryImpl.getUserLabels(account)
                // A null Result is treated as an empty list, so it falls through to the status
                // check below.
                val result = userLabelApiResponse?.Result ?: emptyList()
                // A successful response without labels clears the local labels
                if (result.isNotEmpty()) {
                    userLabelsRepositoryImpl.insertAllLabels(result)
                } else if (userLabelApiResponse?.Status == 200) {
                    // For example, a response with Status 200 and Result null or empty clears
                    // every local label, while a non-200 empty response leaves them untouched.
                    userLabelsRepositoryImpl.deleteAllLabels()
                }
            }.onFailure { e ->
                e.message?.let {
                    // After a failure, local labels are cleared only if a 200 response had already
                    // arrived with a null Result; every other failure is just logged.
                    if (userLabelApiResponse?.Status == 200) {
                        if (userLabelApiResponse?.Result == null)
                            userLabelsRepositoryImpl.deleteAllLabels()
                        else Log.e(TAG, it)
                    } else Log.e(TAG, it)
                }
            }
        }
    }

    fun saveLabel(account: Account, labelName: String, labelColor: String) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val labelsResponse =
                    userLabelApiRepositoryImpl.saveLabel(
                        account = account,
                        UserLabel(
                            labelName = labelName,
                            labelColor = labelColor
                        )
                    )
                // The stored label is the one the server returned, not the one built from the
                // arguments.
                userLabelsRepositoryImpl.insert(labelsResponse.Result)
            }.onFailure { e ->
                e.message?.let { Log.e(TAG, it) }
            }
        }
    }

    fun updateLabel(account: Account, idLabel: Int, labelName: String, labelColor: String) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val updatedLabel = UserLabel(
                    _id = idLabel,
                    labelName = labelName,
                    labelColor = labelColor,
                )
                userLabelApiRepositoryImpl.updateLabel(
                    account,
                    updatedLabel
                )
                // The label built from the arguments is stored locally only after the API call
                // returns without throwing.
                userLabelsRepositoryImpl.insert(updatedLabel)
            }.onFailure { e ->
                e.message?.let { Log.e(TAG, it) }
            }
        }
    }

    fun deleteLabel(account: Account, userLabel: UserLabel) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                userLabelApiRepositoryImpl.deleteLabel(account, userLabel)
                // Local deletion follows the API call, so a failed remote delete keeps the local
                // row.
                userLabelsRepositoryImpl.deleteLabel(userLabel)
            }.onFailure {
                it.message?.let { e -> Log.e(TAG, e) }
            }
        }
    }

    class Factory(
        private val userLabelsRepositoryImpl: UserLabelsRepositoryImpl,
        private val userLabelApiRepositoryImpl: UserLabelApiRepositoryImpl
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored: a UserLabelViewModel is always built and cast unchecked to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return UserLabelViewModel(
                userLabelsRepositoryImpl,
                userLabelApiRepositoryImpl
            ) as T
        }
    }
}
