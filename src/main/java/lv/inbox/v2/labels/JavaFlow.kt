/*
 * Lets Java code collect a Flow through a callback, run in a coroutine launched in the given
 * scope; cancelling the returned Job stops it.
 */
package lv.inbox.v2.labels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

object JavaFlow {
    @JvmStatic
    fun <T> collectInJava(
        scope: CoroutineScope,
        flow: Flow<T>,
        action: (T) -> Unit
    ): Job {

        return scope.launch {
            flow.collect { value -> action(value) }
        }
    }
}
