/*
 * Expires the contact data source first, then clears every cache entry through Util.runIO.
 */
package lv.inbox.v2.folders

import lv.inbox.mailapp.util.SimpleCache
import lv.inbox.v2.compat.CoroutineContactDataSource
import lv.inbox.v2.compat.Util

internal suspend fun clearCacheAsync(dataSource: CoroutineContactDataSource, cache: SimpleCache) {
  dataSource.expire();
  Util.runIO { cache.clearAll() }
}
