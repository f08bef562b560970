/*
 * Holds one composable invoke operator that draws a filled back-arrow Icon described as Back,
 * letting callers invoke the object like a composable function.
 */
package lv.inbox.v2.message.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Suppress("UndocumentedPublicClass", "UndocumentedPublicFunction", "FunctionNaming", "MagicNumber")
internal object ComposableSingletonsMessageViewLayoutKt5 {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

}
