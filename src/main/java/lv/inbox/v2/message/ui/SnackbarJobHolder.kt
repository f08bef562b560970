/*
 * Plain holder for one optional coroutine Job, null until assigned and shared by reference.
 */
package lv.inbox.v2.message.ui

import kotlinx.coroutines.Job

class SnackbarJobHolder {
    var job: Job? = null
}
