package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Maps a lazy-list index to its item key. The index must be within items, or items[index] throws.
 */
class ItemsIndexedKeyLambda(
    private val key: (index: Int, item: EnvelopeModel) -> Any,
    private val items: List<EnvelopeModel>,
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
