/*
 * Adapts viewModel.cancelUpload into a one-argument function object, forwarding the given String
 * unchanged.
 */
package lv.inbox.v2.navigation

import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

@Suppress("ktlint:standard:function-naming")
internal class CancelUploadFunction(
    private val viewModel: WebDavViewModel,
) : Function1<String, Unit> {
    override fun invoke(p0: String): Unit = viewModel.cancelUpload(p0)
}
