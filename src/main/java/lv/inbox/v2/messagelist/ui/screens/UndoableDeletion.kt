/*
 * Holds what is needed to restore one deleted envelope.
 */
package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.v2.messagelist.model.EnvelopeModel

data class UndoableDeletion(
    val envelope: EnvelopeModel,
    val originalIndex: Int,
    val folderName: String
)
