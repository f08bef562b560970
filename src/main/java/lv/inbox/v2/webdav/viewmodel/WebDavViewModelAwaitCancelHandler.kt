/*
 * When invoked, cancels the wrapped future without interrupting it; the passed throwable is
 * ignored.
 */
package lv.inbox.v2.webdav.viewmodel

import com.google.common.util.concurrent.ListenableFuture

class WebDavViewModelAwaitCancelHandler<T>(
    private val future: ListenableFuture<T>
) : Function1<Throwable?, Unit> {
    override fun invoke(p1: Throwable?) {
        future.cancel(false)
    }
}
