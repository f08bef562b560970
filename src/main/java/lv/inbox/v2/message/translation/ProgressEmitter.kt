package lv.inbox.v2.message.translation

import kotlin.jvm.internal.Ref

/**
 * Hands the current partial HTML snapshot to [onProgressUpdate].
 */
private class ProgressEmitter(
    private val onProgressUpdate: (String) -> Unit,
    private val partialHtml: Ref.ObjectRef<String>,
) {
    /**
     * Reads the ref when called, so later writes are seen.
     */
    suspend operator fun invoke() {
        onProgressUpdate(partialHtml.element)
    }
}
