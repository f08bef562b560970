/*
 * Keys list items by account, folder and uid, not index, so items keep identity when reordered.
 */
package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.v2.messagelist.model.EnvelopeModel

internal object EnvelopeKeyLambda : (Int, EnvelopeModel) -> Any {
    override fun invoke(index: Int, envelope: EnvelopeModel) =
        "${envelope.account}_${envelope.folder}_${envelope.msguid}"
}
