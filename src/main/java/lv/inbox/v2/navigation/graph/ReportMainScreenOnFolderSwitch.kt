/*
 * Flow collector that calls SetGemius with "Main" for each folder name it receives, ignoring the
 * name.
 */
package lv.inbox.v2.navigation.graph

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import lv.inbox.v2.SetGemius

internal class ReportMainScreenOnFolderSwitch(private val context: Context) : FlowCollector<String> {
    override suspend fun emit(activeFolderName: String) {
        SetGemius(context, "Main")
    }
}
