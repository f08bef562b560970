/*
 * Adapts viewModel.cancelAllUploads into a no-argument function object that can be passed as a
 * callback.
 */
package lv.inbox.v2.navigation

import lv.inbox.v2.webdav.viewmodel.WebDavViewModel

@Suppress("ktlint:standard:function-naming")
internal class CancelAllUploadsFunction(
    private val viewModel: WebDavViewModel,
) : Function0<Unit> {
    override fun invoke(): Unit = viewModel.cancelAllUploads()
}
