package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.v2.messagelist.model.EnvelopeModel

/**
 * Every envelope row gets the same null content type, so all rows count as one kind.
 */
class ItemsIndexedContentTypeLambda(
    private val items: List<EnvelopeModel>,
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
