/*
 * Logs the active folder and list size, then emits Unit on _shouldReloadList so its collectors are
 * told to reload the list.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log

private suspend fun EnvelopeListViewModel.emitShouldReloadList() {
    Log.d(
        "EnvelopeListVM",
        "shouldReloadList emit reason=envelopeListUpdated " +
            "activeFolder=${_activeFolder.value} " +
            "listSize=${envelopeListState.value.envelopeList.size}"
    )
    _shouldReloadList.emit(Unit)
}
