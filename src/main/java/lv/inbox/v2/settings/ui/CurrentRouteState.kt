/*
 * Each call returns a new observable route holder that starts at "main_settings"; separate calls
 * share no state.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CurrentRouteState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("main_settings")
    }
}
