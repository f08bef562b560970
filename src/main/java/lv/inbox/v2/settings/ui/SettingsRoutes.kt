package lv.inbox.v2.settings.ui

import androidx.compose.runtime.MutableState

/** Shows the settings screen under the route key. */
internal fun navigate(currentRoute: MutableState<String>, route: String) {
    currentRoute.value = route
}

/**
 * Goes up one settings level, as system back does in SettingsNavigation: a folder to the folder
 * list, a label to the label list, any other screen to the main one; the main screen closes.
 */
internal fun navigateBack(onSettingsCloseClick: () -> Unit, currentRoute: MutableState<String>) {
    when (currentRoute.value) {
        "main_settings" -> onSettingsCloseClick()
        "folder_setting" -> currentRoute.value = "folder_list_setting"
        "label_edit_setting" -> currentRoute.value = "label_list_setting"
        else -> currentRoute.value = "main_settings"
    }
}
