/*
 * Function object that replaces the shared app locale with the chosen one, so every reader
 * recomposes.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class SetLocalAppLocale(
    private val localAppLocale: MutableState<Locale>,
) : (Locale) -> Unit {
    override fun invoke(it: Locale) {
        localAppLocale.value = it
    }
}
