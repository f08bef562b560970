/*
 * Suspend effect body that collects the active folder and hands each change to
 * ReportMainScreenOnFolderSwitch.
 */
package lv.inbox.v2.navigation.graph

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import lv.inbox.v2.folderlist.data.FolderViewModel

internal class ReportFolderSwitches(
    private val folderViewModel: FolderViewModel,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) =
        folderViewModel.activeFolder
            .drop(1)
            .distinctUntilChanged()
            .collect(ReportMainScreenOnFolderSwitch(context))
}
