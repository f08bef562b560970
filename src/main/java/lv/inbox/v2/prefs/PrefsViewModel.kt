/*
 * Keeps the active account's storage quota as a read-only state flow. loadQuota records the active
 * account's name, then collects the interactor's quota stream in the view model scope and copies
 * each non-null result into that state while the same account stays active.
 */
package lv.inbox.v2.prefs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import lv.inbox.v2.login.AccountManagerSingleton
import lv.inbox.v2.prefs.quota.UserQuotaResponse

@HiltViewModel
class PrefsViewModel @Inject constructor(
    private val interactor: PrefsInteractor,
    private val accountManagerSingleton: AccountManagerSingleton
) : ViewModel() {

    /**
     * Null until the first quota arrives; a later emission with no data keeps the last value
     * instead of clearing it.
     */
    private val _quotaState = MutableStateFlow<UserQuotaResponse?>(null)
    val quotaState: StateFlow<UserQuotaResponse?> = _quotaState

    fun loadQuota() {
        // Capture the account name at call time to validate later
        val activeAccount = accountManagerSingleton.getActiveAccountOrNull() ?: return
        val capturedAccountName = activeAccount.name ?: return
        
        viewModelScope.launch {
            interactor.getUserQuota().onEach { state ->
                // Only update if the active account is still the same
                val currentAccount = accountManagerSingleton.getActiveAccountOrNull()
                // If the user switches from account A to account B, results still arriving for A
                // are dropped here.
                if (currentAccount?.name != capturedAccountName) {
                    return@onEach
                }
                
                if (state.data != null) {
                    _quotaState.value = state.data
                }
                // Error messages are not surfaced
                state.message
            }.launchIn(viewModelScope)
        }
    }
}
