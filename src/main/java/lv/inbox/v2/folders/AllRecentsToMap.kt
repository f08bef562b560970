/*
 * Turns account-with-recent rows into a map from account to recent count, after logging the whole
 * list.
 */
package lv.inbox.v2.folders

import android.util.Log

import lv.inbox.v2.folders.data.AcccountWithRecent

internal object AllRecentsToMap : Function1<List<@ParameterName(name = "it") AcccountWithRecent>, Map<out String, Long>> {
  override fun invoke(`it`: List<AcccountWithRecent>): Map<String, Long> {
    Log.d(FolderListFragment.TAG, "allRecents: ".plus(it))
    // If an account appears twice, the later row's count wins.
    return it.associate { it.account to it.num_recent }
  }
}
