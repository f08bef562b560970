/*
 * Runs a blocking block on Dispatchers.IO and suspends until its result is returned.
 */
package lv.inbox.v2.compat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Util {
    suspend fun <A>runIO(a: () -> A): A =
        withContext(Dispatchers.IO) {
            a()
        }
}
