package lv.inbox.v2.sync.contacts

import android.accounts.Account
import android.content.Context
import lv.inbox.v2.MailAppDatabase
import lv.inbox.v2.sync.contacts.data.ImportedContactRepository
import timber.log.Timber

/**
 * Keeps track of imported contact ids per account that still need syncing
 */
class UpdatedContactSetDataSource(context: Context) {

    private val db = ImportedContactRepository(MailAppDatabase.getDatabase(context).importedContactDao())
    private val log = Timber.tag(UpdatedContactSetDataSource::class.java.name)

    /**
     * Marks the given id as dirty for the account
     */
    fun add(id: Long, account: Account): UpdatedContactSetDataSource {
        db.addDirty(account.name, id)
        // Returns this so several ids can be marked in one chained call.
        return this
    }

    fun findNewByAccount(account: Account): LongArray {
        log.d("findKeys $account")
        // Only ids still flagged dirty for this account's name; empty array when none remain.
        val ids = db.findDirty(account.name).toLongArray()
        log.d("findKeys $account, found ${ids.size}")
        return ids
    }

    fun setDone(account: Account, id: Long) {
        log.d("del ${account.name}, id:$id")
        // The id stays recorded for the account, only no longer returned as pending.
        db.unDirty(account.name, id)
    }
}
