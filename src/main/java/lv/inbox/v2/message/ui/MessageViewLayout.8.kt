package lv.inbox.v2.message.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Shows the message HTML through [WebViewContainer]. A blank body gets an empty
 * gray placeholder instead and reports the page as finished right away.
 */
@Composable
private fun WebViewWithLoader(
    htmlContent: String,
    token: String,
    showImages: Boolean,
    allowDarkTheme: Boolean,
    onUrlClicked: (String) -> Unit,
    onPageFinished: () -> Unit,
    themeMode: String,
    isLandscape: Boolean = false
) {
    // Whitespace-only HTML also counts as blank. The LaunchedEffect below fires onPageFinished
    // once when this branch enters composition, not on every recomposition.
    if (htmlContent.isBlank()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                    text = "",
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodyMedium
            )
        }
        // Se l'HTML non c'è, segna lo schermo come "pronto" al volo
        LaunchedEffect(Unit) { onPageFinished() }
    } else {
        // Arguments are passed by position, so their order follows WebViewContainer's parameters
        // rather than this function's. Several share the String or Boolean type, so a swapped pair
        // still compiles.
        WebViewContainer(
                htmlContent,
                showImages,
                onPageFinished,
                onUrlClicked,
                token,
                themeMode,
                allowDarkTheme,
                isLandscape
        )
    }
}
