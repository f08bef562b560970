/*
 * Defines the numeric action codes that are stored in sync records and compared in syncMessages.
 */
package lv.inbox.v2.sync.envelopes

enum class SyncAction(val code: Int) {
    ACTION_MOVE(1),
    ACTION_DELETE(2),
    ACTION_MARK_AS(3)
}
