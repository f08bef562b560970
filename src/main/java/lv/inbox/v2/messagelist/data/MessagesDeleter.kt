/*
 * Removes the given message uids from local storage through the view model's envelope interactor,
 * choosing the store by isOutbox.
 */
package lv.inbox.v2.messagelist.data

/**
 * Deletes messages locally (outbox items or envelopes).
 */
internal class MessagesDeleter(
    private val viewModel: EnvelopeListViewModel,
    private val isOutbox: Boolean,
    private val msgUids: List<Long>,
    private val folderName: String,
    private val accountName: String,
) {
    suspend operator fun invoke() {
        // Outbox items are deleted by uid alone; folderName and accountName are used only for
        // envelopes.
        if (isOutbox) {
            viewModel.envelopeInteractor.deleteOutboxItems(msgUids)
        } else {
            viewModel.envelopeInteractor.deleteEnvelopesFromLocalDb(
                msgUids,
                folderName,
                accountName
            )
        }
    }
}
