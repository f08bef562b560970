/*
 * Holds one composable invoke operator whose empty body renders no UI when invoked.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.Composable

@Suppress("UndocumentedPublicClass", "UndocumentedPublicFunction", "FunctionNaming", "MagicNumber")
internal object ComposableSingletonsMessageViewLayoutKt4 {
    @Composable
    operator fun invoke() {
    }

}
