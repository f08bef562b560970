package lv.inbox.v2.messagelist.ui.screens

import kotlinx.coroutines.Job

/**
 * Mutable holder for the coroutine [Job] of the currently shown snackbar.
 */
class SnackbarJobHolder {
    /**
     * Starts null; keeping the Job lets a later caller cancel or replace it.
     */
    var job: Job? = null
}
