/*
 * Runs the given callback at once, on the calling thread.
 */
package lv.inbox.v2.messagelist.data

private fun onCommitComplete(onComplete: () -> Unit) {
    onComplete()
}
