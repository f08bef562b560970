/*
 * Wraps EnvelopeDataSource so its unread-key lookup for a folder can be awaited from suspending
 * code through Util.runIO.
 */
package lv.inbox.v2.compat

import lv.inbox.mailapp.dal.envelope.EnvelopeDataSource
import lv.inbox.mailapp.rest.model.EnvelopeKey

class CoroutineEnvelopeDataSource(val ds: EnvelopeDataSource) {

    suspend fun getAllUnreadMaguidsInFolder(folder: String): Array<EnvelopeKey> =
        Util.runIO {
            ds.getAllUnreadMaguidsInFolder(folder)
        }
}
