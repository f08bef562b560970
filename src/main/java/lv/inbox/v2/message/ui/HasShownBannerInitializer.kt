/*
 * Creates a new MutableState starting at false on each call, shaped as an initializer.
 */
package lv.inbox.v2.message.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object HasShownBannerInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
