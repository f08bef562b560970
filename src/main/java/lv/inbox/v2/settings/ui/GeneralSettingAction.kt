/*
 * Supplies a remembered no-argument handler that calls navigate with the route state and
 * "general_setting". It is rebuilt only when a different route state object is passed in.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun rememberGeneralSettingAction(currentRouteDelegate: MutableState<String>): () -> Unit {
    return remember(currentRouteDelegate) {
        GeneralSettingAction(
            currentRouteDelegate = currentRouteDelegate
        )
    }
}

private class GeneralSettingAction(
    private val currentRouteDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The handler holds no other state, so every call makes this same request.
        navigate(
            currentRouteDelegate,
            "general_setting"
        )
    }
}
