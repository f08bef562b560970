package lv.inbox.v2.compose.ui.emailwidget

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties

/**
 * FocusPropertiesUpdate manages focus state of the email text field.
 */
class FocusPropertiesUpdate(
    private val allowFocus: MutableState<Boolean>,
) : Function1<FocusProperties, Unit> {
    override fun invoke(focusProperties: FocusProperties) {
        // Reads allowFocus when invoked, so the field can take focus only while it is true.
        focusProperties.canFocus = allowFocus.value
    }
}
