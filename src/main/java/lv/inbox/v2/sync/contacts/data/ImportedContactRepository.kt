/*
 * Wraps the DAO so callers can mark an imported id dirty, list an account's dirty ids and clear
 * the flag after syncing, passing fixed true/false flags.
 */
package lv.inbox.v2.sync.contacts.data

class ImportedContactRepository(private val dao: ImportedContactDao){

    fun addDirty(acccount: String, importedId: Long) {
        dao.addNew(ImportedContact(account = acccount, importedId = importedId, dirty = true))
    }

    fun findDirty(acccount: String): List<Long> {
        return dao.findDirty(acccount, true)
    }

    fun unDirty(acccount: String, importedId: Long) {
        dao.updateDirty(acccount, importedId, false)
    }
}
