package lv.inbox.v2.message.ui

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

// Hosts the message web view: a loading indicator until the HTML content is
// available, then the web view itself. Clicked links are kept in sheet state.
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MessageWebViewContainer(
    htmlContent: String?,
    token: String,
    language: String,
    showImages: Boolean,
    allowDarkTheme: Boolean,
    clickedUrl: String?,
    onClickUrl: (String) -> Unit,
    onProxyClose: () -> Unit,
    onPageFinished: () -> Unit,
    themeMode: String,
    isLandscape: Boolean = false
) {
    val context = LocalContext.current

    val modalSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        animationSpec = tween(durationMillis = 500, easing = FastOutLinearInEasing),
        skipHalfExpanded = true,
    )
    val isSheetVisible = remember { mutableStateOf(false) }
    val currentSheetUrl = remember { mutableStateOf<String?>(null) }

    // Remember a newly clicked link and mark the sheet as visible.
    LaunchedEffect(clickedUrl) {
        // The effect re-runs only when clickedUrl changes, so clicking the same link twice in a
        // row does not fire it again. A null value leaves the stored link and visibility as they
        // were rather than clearing them.
        if (clickedUrl != null) {
            currentSheetUrl.value = clickedUrl
            isSheetVisible.value = true
        }
    }

    // Only null counts as still loading; an empty string is passed on to the web view.
    if (htmlContent == null) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center)
            )
        }
    } else {
        // Arguments are passed by position, so they must follow WebViewWithLoader's parameter
        // order.
        WebViewWithLoader(
            htmlContent,
            token,
            showImages,
            allowDarkTheme,
            { url ->
                onClickUrl.invoke(url)
            },
            onPageFinished,
            themeMode,
            isLandscape
        )
    }

}
