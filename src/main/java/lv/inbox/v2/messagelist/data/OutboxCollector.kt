/*
 * Sets _hasError412 true when any outbox entry has send error FORCE_SEC_PHONE_REQUIRED, and false
 * otherwise, including for an empty list.
 */
package lv.inbox.v2.messagelist.data

import lv.inbox.v2.outbox.model.OutboxModel

internal class OutboxCollector(
    private val viewModel: EnvelopeListViewModel
) {
    suspend operator fun invoke(list: List<OutboxModel>) {
        viewModel._hasError412.value = list.any { it.sendErrorCode == OutboxModel.FORCE_SEC_PHONE_REQUIRED }
    }
}
