/*
 * Pairs an envelope with its former list position and folder name.
 */
package lv.inbox.v2.messagelist.ui.screens

import lv.inbox.v2.messagelist.model.EnvelopeModel

data class PendingDeletion(
    val envelope: EnvelopeModel,
    val originalIndex: Int,
    val folderName: String
)
