/*
 * Holds one nullable coroutine Job in a mutable property that starts as null.
 */
package lv.inbox.v2.navigation

import kotlinx.coroutines.Job

class BulkDeleteSnackbarJobHolder {
    var job: Job? = null
}
