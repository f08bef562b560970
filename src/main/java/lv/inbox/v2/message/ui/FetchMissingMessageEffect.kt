/*
 * Requests a message from the view model, using the envelope's folder and uid, only when the cache
 * map has no entry for its key, so once the message is cached further calls do nothing.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.State
import lv.inbox.v2.message.data.MessageCacheKey
import lv.inbox.v2.message.data.MessageViewModel
import lv.inbox.v2.message.model.Message
import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Fetches the full message from server if it's missing from cache.
 */
internal class FetchMissingMessageEffect(
    private val messageKey: MessageCacheKey,
    private val messageViewModel: MessageViewModel,
    private val envelope: EnvelopeModel,
    private val messageMapRaw: State<Map<MessageCacheKey, Message>>,
) {
    operator fun invoke() {
        // The map is read at call time, and its values are non-null, so the fetch happens only
        // when the key is absent.
        if (messageMapRaw.value[messageKey] == null) {
            messageViewModel.getMessage(envelope.folder, envelope.msguid)
        }
    }
}
