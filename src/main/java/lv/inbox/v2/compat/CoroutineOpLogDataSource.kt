/*
 * Adapts a blocking OpLogDataSource to coroutines: each public operation moves its calls onto the
 * IO dispatcher through Util.runIO and suspends the caller until they finish. Factory supplies a
 * wrapper for a given account.
 */
package lv.inbox.v2.compat

import android.accounts.Account
import lv.inbox.mailapp.dal.oplog.OpLogDataSource
import lv.inbox.mailapp.rest.model.EnvelopeKey

class CoroutineOpLogDataSource(val ds: OpLogDataSource) {
    interface Factory {
        fun create(account: Account): CoroutineOpLogDataSource
    }

    private suspend fun deleteMessagesByFolder(folder: String, msguids: LongArray) {
        Util.runIO {
            ds.deleteMessagesByFolder(folder, msguids)
        }
    }

    suspend fun purgeAll(folder: String) {
        Util.runIO {
            ds.purgeAll(folder)
        }
    }

    suspend fun deleteMessage(envelopes: Array<EnvelopeKey>) {
        return Util.runIO {
            // Groups the envelopes into folder-to-uid lists and makes one delete call per folder;
            // a null map throws NullPointerException.
            val folderMsg = ds.getMessagesByFolder(envelopes)!!
            folderMsg.entries.forEach { entry ->
                ds.deleteMessagesByFolder(entry.key, entry.value.toLongArray())
            }
        }
    }

    suspend fun flagMessage(
        envelopes: Array<EnvelopeKey>,
        flag: Int,
        set: Boolean
    ): Array<EnvelopeKey> {
        return Util.runIO {
            ds.flagMessage(envelopes, flag, set)
            // Returns the input envelopes, not anything read back from the source.
            envelopes
        }
    }

    suspend fun moveMessage(fromFolder: String, toFolder: String, msguids: LongArray) {
        Util.runIO {
            ds.moveMessage(fromFolder, toFolder, msguids)
        }
    }

}
