/*
 * Shows the language picker bottom sheet. When a language is picked, it stores the normalized
 * code, sets the process default Locale and passes the new Locale to the caller. It then hides the
 * sheet, clears the visibility flag and recreates the activity once hiding ends.
 */
package lv.inbox.v2.settings.ui

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import lv.inbox.mailapp.activity.main.LanguageContextWrapper
import lv.inbox.v2.folderlist.model.Folder
import lv.inbox.v2.settings.SettingsViewModel
import java.util.Locale

internal class LanguageSelectionContent(
    private val language: String, private val settingsViewModel: SettingsViewModel,
    private val onLocaleChange: (Locale) -> Unit, private val context: Context,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val languageSheetState: androidx.compose.material3.SheetState,
    private val showLanguageBottomSheet: MutableState<Boolean>, private val activity: Activity?
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        LanguageSelectionBottomSheet(language, { newLanguage ->
            // Normalize the language code before storing it
            val normalizedLanguage = Folder.normalizeLanguageCode(newLanguage)
            settingsViewModel.saveLanguage(normalizedLanguage)
            val newLocale = Locale(normalizedLanguage)
            // Locale.setDefault changes the JVM-wide default, so later locale-sensitive formatting
            // anywhere in the process uses the new language.
            Locale.setDefault(newLocale)
            onLocaleChange(newLocale)
            LanguageContextWrapper.create(context, normalizedLanguage)
            // hide() suspends until the sheet has finished closing. invokeOnCompletion runs after
            // that, and also if the coroutine is cancelled, so the flag is cleared in both cases.
            coroutineScope.launch {
                languageSheetState.hide()
            }.invokeOnCompletion {
                showLanguageBottomSheet.value = false
                // Restart activity to apply locale changes to system resources
                activity?.window?.decorView?.post {
                    activity?.recreate()
                }
            }
        })
    }
}
