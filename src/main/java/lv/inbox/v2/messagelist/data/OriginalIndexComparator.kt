/*
 * Orders undoable deletions by ascending originalIndex, so the deletion with the smallest index
 * comes first.
 */
package lv.inbox.v2.messagelist.data

import lv.inbox.v2.messagelist.ui.screens.UndoableDeletion

class OriginalIndexComparator : Comparator<UndoableDeletion> {
    override fun compare(a: UndoableDeletion, b: UndoableDeletion): Int {
        // Natural order - smallest (topmost) first
        return compareValues(a.originalIndex, b.originalIndex)
    }
}
