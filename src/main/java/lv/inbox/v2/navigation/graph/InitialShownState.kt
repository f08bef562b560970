package lv.inbox.v2.navigation.graph

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial value for the "shown" flag, starting as false
internal object InitialShownState : () -> MutableState<Boolean> {
  /**
   * Every call returns a new, unshared state starting at false.
   */
  override fun invoke(): MutableState<Boolean> {
    return mutableStateOf(false)
  }
}
