/*
 * Records a failed refresh update in the caller's status holder and logs it, without touching the
 * envelope list state.
 */
package lv.inbox.v2.messagelist.data

import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

private fun refreshFailed(
    completionStatus: Ref.ObjectRef<String>,
    trace: EnvelopeListViewModel.RefreshTrace,
    source: String,
    folderName: String?,
    e: Throwable
) {
    val isCancel = e is CancellationException
    completionStatus.element =
        if (isCancel) "cancelled" else "error"
    // A cancellation only sets the status to "cancelled", and nothing is logged for it.
    if (!isCancel) {
        Log.e(
            "EnvelopeVM",
            "refresh#${trace.id} update failed source=$source folder=$folderName",
            e
        )
    }
}
