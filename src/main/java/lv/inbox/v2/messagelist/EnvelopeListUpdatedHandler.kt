/*
 * Notifies the interactor's onEnvelopeListUpdated callback when invoked; a null callback makes the
 * call a no-op.
 */
package lv.inbox.v2.messagelist

import lv.inbox.v2.messagelist.model.EnvelopeModel

private class EnvelopeListUpdatedHandler(
    private val interactor: EnvelopeInteractor
) {
    suspend operator fun invoke(envelopeList: List<EnvelopeModel>) {
        interactor.onEnvelopeListUpdated?.invoke()
    }
}
