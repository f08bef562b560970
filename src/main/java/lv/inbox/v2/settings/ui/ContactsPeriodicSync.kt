package lv.inbox.v2.settings.ui

import android.accounts.Account
import android.content.ContentResolver
import android.os.Bundle
import android.provider.ContactsContract

/**
 * removePeriodicSync matches account, authority and extras, so both functions build the same
 * bundle: the extra of ContactsSyncAdapterService.CHANGE_SYNC that the older screens also add.
 */
private fun contactsSyncExtras() = Bundle().apply {
    putBoolean("change_sync", true)
}

/** Marks contacts syncable for the account, with automatic sync and a sync every 10 minutes. */
fun enableContactsPeriodicSync(account: Account) {
    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1)
    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true)
    ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, contactsSyncExtras(), 600L)
}

/** Undoes enableContactsPeriodicSync, in the reverse order. */
fun disableContactsPeriodicSync(account: Account) {
    ContentResolver.removePeriodicSync(account, ContactsContract.AUTHORITY, contactsSyncExtras())
    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false)
    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0)
}
