/*
 * Holds Compose-observable state for the account deletion screen and starts the deletion.
 * accountDelete collects the interactor's flow in viewModelScope and copies each state's loading
 * flag into showLoading. On a state with data, it removes the account that was active when the
 * call began, makes the first remaining account active and runs the callback.
 */
package lv.inbox.v2.deleteaccount

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import lv.inbox.v2.login.AccountManagerSingleton

@HiltViewModel
class AccountDeleteModelView @Inject constructor(
    private val interactor: AccountDeleteInteractor,
    private val accountManagerSingleton: AccountManagerSingleton
) : ViewModel() {
    companion object {
        const val TAG = "AccountDeleteModelView"
    }

    var accountName by mutableStateOf("")

    var showLoading by mutableStateOf(false)

    fun accountDelete(context: Context, onSuccess : () -> Unit) {
        // This is read before the request, so the account removed is the one that was active at
        // the start, even if the active account changes in the meantime.
        val activeAccountOrNull = accountManagerSingleton.getActiveAccountOrNull()
        interactor
            .executeDelete(context)
            .onEach { dataState ->
                showLoading = dataState.isLoading
                if (dataState.data != null) {
                    accountManagerSingleton.removeAccount(activeAccountOrNull!!)
                    if (accountManagerSingleton.getAccounts().isNotEmpty()) {
                        accountManagerSingleton.setActiveAccount(accountManagerSingleton.getAccounts()[0])
                    }
                    onSuccess()
                } else {
                    dataState.message?.let { Log.e(TAG, it) }
                }
            }
            .launchIn(viewModelScope)
    }
}
