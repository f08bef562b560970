/*
 * Wraps a plain Kotlin function so it can be registered as a task success listener.
 */
package lv.inbox.v2.message.translation

import com.google.android.gms.tasks.OnSuccessListener

private class OnSuccessAdapter(
    private val function: (Any?) -> Unit,
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}
