/*
 * Backs a welcome screen that publishes folder selection, contact provider choices and whether the
 * account has calendars on the server as state flows, then turns on contact and calendar sync for
 * the chosen account. The caller must call setAccount before returnActiveContactProviders, which
 * dereferences currentAccount with !!. It must also call setContentResolver before
 * isCalendarExistOnServerSide, or that check reports false. calendarSync acts only after
 * isCalendarExistOnServerSide has emitted true. isMailPlus does not use this state; it reads the
 * account data it is given.
 */
package lv.inbox.v2.welcome.data

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import lv.inbox.mailapp.sync.calendar.caldav.CaldavFacadeInterface
import lv.inbox.mailapp.sync.calendar.syncadapter.CalendarSyncService
import lv.inbox.mailapp.sync.contacts.DefaultLocalAddressBook
import lv.inbox.mailapp.sync.contacts.ExportContactResolver
import lv.inbox.v2.folderlist.model.FolderModel
import lv.inbox.v2.rest.UserDataApiService
import lv.inbox.v2.settings.ui.enableContactsPeriodicSync

@HiltViewModel
class WelcomeScreenViewModel @Inject constructor(private val caldavFacadeFactory: CaldavFacadeInterface.Factory) :
    ViewModel() {

    /**
     * Read by the provider lookup, the calendar check and both sync methods; it stays null until
     * setAccount or a direct assignment sets it.
     */
    var currentAccount: Account? = null

    private var contentResolver: ContentResolver? = null

    val excludeFolderList: List<String> = listOf(
        "INBOX/sent", "INBOX/trash",
        "SPECIAL/outbox", "INBOX/draft", "INBOX/spam"
    )

    fun setAccount(acc: Account) {
        currentAccount = acc
    }

    fun setContentResolver(contentResolver: ContentResolver) {
        this.contentResolver = contentResolver
    }

    // Mail Plus is active while the finish date of the active transaction lies in the future.
    fun isMailPlus(account: Account, accountManager: AccountManager): Boolean {
        val userData = UserDataApiService.Companion.UserData.fromAccountData(
            account,
            accountManager
        )
        // A missing user data object or a missing active transaction gives false without any
        // parsing.
        return userData?.activeTransaction?.let { transaction ->
            try {
                // Text from the first '+' or 'Z' onward is dropped, so a finish ending in +02:00
                // or Z keeps only its date and time part, which is then read as UTC; the offset is
                // never applied.
                val cleanFinish = transaction.finish.substringBefore('+').substringBefore('Z')
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")
                val exp: Date? = format.parse(cleanFinish)

                val current = java.util.Date()

                // before() is strict, so a finish equal to the current instant already counts as
                // expired.
                val isValid = exp != null && current.before(exp)
                isValid
            } catch (e: Exception) {
                Log.e("MailPlusCheck", "WelcomeVM - Failed to parse Mail Plus finish date", e)
                false
            }
        } ?: false
    }


    private val _calendarExistOnServerSide = MutableStateFlow(false)

    private val _folderSelectionData = MutableStateFlow(FolderSelectionData(emptyList()))

    private val _contentProviderData = MutableStateFlow(ContactProviderData(emptyList()))

    val folderSelectionData: StateFlow<FolderSelectionData> get() = _folderSelectionData

    val calendarExistOnServerSide: StateFlow<Boolean> get() = _calendarExistOnServerSide


    /**
     * Each access returns the flow owned by whichever FolderSelectionData is current; a flow taken
     * earlier stays tied to the object that was current then.
     */
    val selectedFolderList: StateFlow<Set<FolderModel>> get() = folderSelectionData.value.selectedFolders

    val contactProviderData: StateFlow<ContactProviderData> get() = _contentProviderData

    /**
     * Same as selectedFolderList: the flow comes from the ContactProviderData current at the time
     * of access.
     */
    val selectedContactsList: StateFlow<Set<Account>> get() = contactProviderData.value.selectedContacts

    fun setContactProviderData(contactProviderData: ContactProviderData) {
        viewModelScope.launch(Dispatchers.IO) {
            _contentProviderData.emit(contactProviderData)
        }
    }

    fun setFolderData(folderData: FolderSelectionData) {
        viewModelScope.launch(Dispatchers.IO) {
            _folderSelectionData.emit(folderData)
            // The new data is published before addToSelection is called on it.
            folderData.addToSelection()
        }
    }

    /**
     * Returns a list that always starts with one null entry, followed by each other device account
     * with contacts found by findByAccount. For example, accounts A (current), B with contacts and
     * C without give [null, B].
     */
    fun returnActiveContactProviders(localContext: Context): List<Account?> {
        val localAccountManager = AccountManager.get(localContext)
        val returnedContactProviderList = localAccountManager.accounts
        val localContactProviderList = mutableListOf<Account?>().apply { add(null) }
        returnedContactProviderList.forEach {
            // Skip the current account itself
            if (it.name != currentAccount!!.name || it.type != currentAccount!!.type) {
                // A fresh client is acquired for each account, and the finally block releases it
                // even if the lookup throws.
                val provider = localContext.contentResolver.acquireContentProviderClient(ContactsContract.AUTHORITY_URI)
                val contacts = try {
                    val localAddressBook = DefaultLocalAddressBook(
                        currentAccount,
                        provider,
                        ExportContactResolver(currentAccount)
                    )
                    localAddressBook.findByAccount(it)
                } finally {
                    provider?.release()
                }
                if (contacts.isEmpty()) {
                    return@forEach
                }
                localContactProviderList.add(it)
            }
        }
        return localContactProviderList
    }

    /**
     * Emits true only if the calendar list is non-empty; a missing resolver, a missing provider or
     * any thrown error emits false.
     */
    fun isCalendarExistOnServerSide(context: Context) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    val provider = contentResolver?.acquireContentProviderClient("lv.inbox.provider.v3")
                        ?: return@withContext false
                    
                    try
                    {
                        val caldavFacade = caldavFacadeFactory.create(currentAccount, provider)
                        val deviceCalendars = caldavFacade.getCalendarList(context).calendarList
                        deviceCalendars.isNotEmpty()
                    }
                    finally {
                        if (Build.VERSION.SDK_INT >= 24) {
                            provider.release()
                        } else {
                            provider.release()
                        }
                    }
                } catch (throwable: Throwable) {
                    Log.e("UserLabelViewModel", "Failed to load calendars", throwable)
                    false
                }
            }
            // Emitted after withContext returns, back on the scope's own dispatcher.
            _calendarExistOnServerSide.emit(result)
        }
    }

    fun contactSync() {
        // The account is read once before launching, so a later setAccount does not change which
        // account this call syncs.
        val account = currentAccount ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // Activate contacts sync in a non-blocking way using a coroutine
            enableContactsPeriodicSync(account)
        }
    }

    fun calendarSync() {
        viewModelScope.launch(Dispatchers.IO) {
            // Reads the flow when the coroutine runs; before the check has emitted true, its
            // default false makes this a no-op.
            if (calendarExistOnServerSide.value) {
                val bundle = Bundle().apply {
                    putBoolean(CalendarSyncService.CHANGE_SYNC, true)
                }
                ContentResolver.setIsSyncable(
                    currentAccount,
                    "com.android.calendar",
                    1
                )
                ContentResolver.setSyncAutomatically(
                    currentAccount,
                    "com.android.calendar",
                    true
                )
                // The period is in seconds, so 1800 means a sync every 30 minutes, each carrying
                // the CHANGE_SYNC flag.
                ContentResolver.addPeriodicSync(
                    currentAccount,
                    "com.android.calendar",
                    bundle,
                    1800L
                )
            }
        }
    }
}
