/*
 * Click handler that saves a language fixed at construction, applies it to the given context and
 * then hides the custom message.
 */
package lv.inbox.v2.navigation

import android.content.Context
import androidx.compose.runtime.MutableState
import lv.inbox.v2.settings.SettingsViewModel
import lv.inbox.v2.updateLocale

/** Saves [webLanguage], applies it and hides the custom message. */
internal class SaveLanguageAction(
    private val settingsViewModel: SettingsViewModel,
    private val webLanguage: String,
    private val context: Context,
    private val showCustomMessage: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        settingsViewModel.saveLanguage(webLanguage)
        updateLocale(context, webLanguage)
        // The message is hidden only after both the save and the locale update calls return.
        showCustomMessage.value = false
    }
}
