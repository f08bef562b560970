/*
 * Adapts viewModel.overwriteFile into a one-argument function object that passes the given
 * FileUploadState through unchanged, for use as a callback.
 */
package lv.inbox.v2.navigation

import lv.inbox.v2.webdav.data.FileUploadState
import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

@Suppress("ktlint:standard:function-naming")
internal class OverwriteFileFunction(
    private val viewModel: WebDavViewModel,
) : Function1<FileUploadState, Unit> {
    override fun invoke(p0: FileUploadState): Unit = viewModel.overwriteFile(p0)
}
