/*
 * Gives each caller its own new Compose string state, starting from an empty string.
 */
package lv.inbox.v2.labels.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object LabelColorState: () -> MutableState<String>{
    override fun invoke(): MutableState<String> =
        mutableStateOf("")
}
