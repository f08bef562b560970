/*
 * Shows a short toast for each file a flow emits, naming only the file, not its full path.
 */
package lv.inbox.v2.message.ui

import android.content.Context
import android.widget.Toast
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

private class DownloadedToastCollector(
    private val context: Context,
) : FlowCollector<File> {
    override suspend fun emit(file: File) {
        Toast.makeText(context, "Downloaded: ${file.name}", Toast.LENGTH_SHORT).show()
    }
}
