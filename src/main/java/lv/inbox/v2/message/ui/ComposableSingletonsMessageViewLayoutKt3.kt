/*
 * Holds one composable invoke operator that draws the filled back-arrow icon with the description
 * Back, so the object itself can be called directly as a composable.
 */
package lv.inbox.v2.message.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Suppress("UndocumentedPublicClass", "UndocumentedPublicFunction", "FunctionNaming", "MagicNumber")
internal object ComposableSingletonsMessageViewLayoutKt3 {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

}
