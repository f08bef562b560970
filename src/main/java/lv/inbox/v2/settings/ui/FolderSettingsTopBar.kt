/*
 * Draws a Material 3 top app bar for the selected folder, titled with the folder's name in bold
 * 20sp, with a back arrow that calls the close callback. The class only stores the folder and the
 * callback. Invoking it inside a composition emits the bar, and each recomposition reads the
 * folder name again.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import lv.inbox.v2.folderlist.model.FolderModel

/** Renders the folder settings top app bar. */
internal class FolderSettingsTopBar(
    private val selectedFolder: FolderModel,
    private val onSettingsCloseClick: () -> Unit
) {
    /**
     * Must be called from a composable context, and the opt-in is needed because TopAppBar is
     * marked experimental in Material 3.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // A transparent container lets the screen background show through the bar. The back button
        // is tagged "folder_settings_back" so UI tests can find it.
        TopAppBar(
            title = {
                Text(
                    text = selectedFolder.name,
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp
                )
            },
            navigationIcon = {
                IconButton(
                    onClick = onSettingsCloseClick,
                    modifier = Modifier.testTag("folder_settings_back")
                ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
    }
}
