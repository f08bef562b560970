/*
 * For each open request a flow emits, opens the request's file under its name and MIME type
 * through the context's openFile extension.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.message.data.AttachmentOpenRequest

private class OpenFileCollector(
    private val context: Context,
) : FlowCollector<AttachmentOpenRequest> {
    override suspend fun emit(request: AttachmentOpenRequest) {
        context.openFile(request.file, request.name, request.mime)
    }
}
