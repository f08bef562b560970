/*
 * Shows a settings row with the current theme's name and, when tapped, a modal bottom sheet
 * listing dark and light. Picking one stores it through the view model, applies the matching theme
 * resource to the host activity and recreates that activity. The row and the sheet share one
 * remembered flag: the row's click sets it, and the sheet's dismissal or the end of its hide
 * animation clears it. The stored value "default" is shown and preselected as whichever of light
 * or dark the system currently uses.
 */
package lv.inbox.v2.settings.ui

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.getThemeResId
import lv.inbox.v2.isSystemDarkTheme
import lv.inbox.v2.settings.SettingsViewModel

@Composable
fun ThemeLayout(viewModel: SettingsViewModel) {
    val showBottomSheet = remember { mutableStateOf(false) }
    val theme by viewModel.theme.collectAsState()
    // "default" resolves to the label of the system's current mode, so a dark system shows the
    // dark label; any other unrecognised value is shown as its raw text.
    val themeText = when (theme) {
        "default" -> stringResource(
            if (androidx.compose.foundation.isSystemInDarkTheme()) R.string.theme_dark else R.string.theme_light
        )
        "light" -> stringResource(R.string.theme_light)
        "dark" -> stringResource(R.string.theme_dark)
        else -> theme
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .testTag("settings_theme")
            .clickable {
                // The click only opens the sheet; closing it is left to dismissal or to a
                // completed choice.
                showBottomSheet.value = true
            }
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both texts share one style, and SpaceBetween pushes this label to the start and the
        // current value to the end.
        Text(
            text = stringResource(R.string.theme),
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.02.sp,
                lineHeight = 21.sp,
            )
        )
        Text(
            text = themeText,
            style = TextStyle(
                color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                fontSize = 16.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily.Default,
                letterSpacing = 0.02.sp,
                lineHeight = 21.sp,
            )
        )
    }

    // When the context is not an Activity, the function returns here after drawing the row, so the
    // sheet never appears and tapping the row has no visible effect.
    val activity = LocalContext.current as? Activity ?: return
    val context = LocalContext.current
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val coroutineScope = rememberCoroutineScope()
    if (showBottomSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { showBottomSheet.value = false },
            sheetState = sheetState,
            containerColor = Color(LocalAppCustomResources.current.lightModeFillSecondary),
        ) {
            // The sheet lists only dark and light, so "default" is mapped to the system's mode to
            // keep one row bold.
            val selectedTheme = if (theme == "default") {
                if (androidx.compose.foundation.isSystemInDarkTheme()) "dark" else "light"
            } else theme
            ThemeSelectionBottomSheet(selectedTheme) { newTheme ->
                viewModel.setNewTheme(newTheme)
                // Any value other than light or dark takes its dark flag from isSystemDarkTheme
                // with the current context.
                val isDark = when (newTheme) {
                    "light" -> false
                    "dark" -> true
                    else -> isSystemDarkTheme(context)
                }
                activity.setTheme(getThemeResId(isDark))
                // Posting to the decor view defers recreate until after this click callback
                // returns, so the theme set just above is used when the activity is rebuilt.
                activity.window?.decorView?.post { activity.recreate() }
                // The flag is cleared only once hide completes, so the sheet animates out rather
                // than vanishing; invokeOnCompletion also runs if the coroutine is cancelled.
                coroutineScope.launch { sheetState.hide() }.invokeOnCompletion { showBottomSheet.value = false }
            }
        }
    }
}

@Composable
fun ThemeSelectionBottomSheet(
    selectedTheme: String,
    onThemeSelected: (String) -> Unit
) {
    // Order matters: the first entry also receives the settings_theme_sheet test tag.
    val themes = listOf(
        ThemeItem("dark", R.string.theme_dark),
        ThemeItem("light", R.string.theme_light)
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        Text(
            stringResource(R.string.theme),
            modifier = Modifier
                .padding(bottom = 16.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // Each row is tagged "settings_theme_" plus its id, for example settings_theme_dark, and
        // tapping it passes that id to onThemeSelected.
        themes.forEach { theme ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (theme == themes[0]) Modifier.testTag("settings_theme_sheet") else Modifier
                    )
                    .then(
                        Modifier.testTag("settings_theme_${theme.id}")
                    )
                    .clickable { onThemeSelected(theme.id) }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // If selectedTheme equals neither id, no row is drawn bold.
                Text(
                    text = stringResource(theme.nameResId),
                    fontSize = 16.sp,
                    fontWeight = if (selectedTheme == theme.id) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

/** One theme choice: the stored theme value and its name's string. */
data class ThemeItem(val id: String, val nameResId: Int)
