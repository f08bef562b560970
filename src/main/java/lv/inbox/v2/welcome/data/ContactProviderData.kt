/*
 * Keeps a fixed account list and publishes the chosen subset as a StateFlow; each change copies
 * the set, applies addOrRemove, and assigns the copy back under a mutex.
 */
package lv.inbox.v2.welcome.data

import android.accounts.Account
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ContactProviderData(val accountList: List<Account>) {
    private val _selectedContacts = MutableStateFlow<Set<Account>>(emptySet())
    val selectedContacts: StateFlow<Set<Account>> = _selectedContacts
    private val mutex = Mutex()

    /**
     * The mutex stops concurrent callers from both copying the same old set and losing one edit; a
     * null contact republishes an equal set, so collectors get no emission.
     */
    suspend fun accountSelection(contact: Account?) {
        mutex.withLock {
            _selectedContacts.value = with(_selectedContacts.value.toMutableSet()) {
                contact?.let { addOrRemove(it) }
                this
            }
        }
    }
}
