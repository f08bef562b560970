/*
 * A singleton factory, but each call creates a new MutableState that starts at false rather than
 * returning a shared one.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object NewFolderLayoutStateInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
