/*
 * Renders the new-folder screen: a top menu with back and save actions, a label, a name input and
 * a restricted-characters notice. The caller owns the folderName state. The input writes each edit
 * into it, and the save action reads it from there. The save action checks the current name
 * against folderList and either shows a toast or passes the name to onSaveFolder. allowToSave and
 * onBackClick go to FolderMenu unchanged.
 */
package lv.inbox.v2.folderlist.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.folderlist.model.FolderModel

/**
 * Implements a composable function type, so an instance can be passed wherever a composable lambda
 * is expected. Every input is fixed at construction, and context is used only to show the
 * duplicate-name toast.
 */
internal class FolderCreationScaffoldContent(
    private val allowToSave: Boolean,
    private val onBackClick: () -> Unit,
    private val folderList: List<FolderModel>,
    private val context: Context,
    private val nameExistsError: String,
    private val onSaveFolder: (String) -> Unit,
    private val folderName: MutableState<String>,
    private val themeMode: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The modifier paints the theme background, and the transparent containerColor lets that
        // background show through.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            topBar = {
                FolderMenu(
                    allowToSave = allowToSave,
                    onBackClick = onBackClick,
                    onSaveFolder = {
                        // Refuse a name that an existing folder already uses
                        if (folderList.any { it.name == folderName.value }) {
                            // Exact, case-sensitive comparison against the short name, as typed
                            // names are. On a match only the toast appears, and onSaveFolder is
                            // not called.
                            val toast = Toast.makeText(context, nameExistsError, Toast.LENGTH_SHORT)
                            toast.show()
                        } else {
                            // The name is passed on exactly as it is held in folderName, with no
                            // trimming or other changes.
                            onSaveFolder(folderName.value)
                        }
                    }
                )
            },
            containerColor = Color.Transparent,
        content = { innerPadding: PaddingValues ->
            val expandFolderSetings = remember { mutableStateOf(true) }
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .padding(bottom = 10.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The label colour comes from the app's custom resources and is wrapped in Color;
                // the sizes and weight are fixed here rather than taken from the theme typography.
                Text(
                    text = stringResource(id = R.string.new_folder_name),
                    modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 7.dp),
                    style = TextStyle(
                        color = Color(LocalAppCustomResources.current.lightModeLabelPrimary),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(500),
                        fontFamily = FontFamily.Default,
                        letterSpacing = 0.02.sp,
                        lineHeight = 21.sp
                    )
                )
                // The field shows folderName.value, and its callback writes every edit back into
                // the same state, so the save check reads whatever is on screen.
                FolderName(
                    folderNameUpdate = folderName.value,
                    folderName = { folderName.value = it }
                )
                Spacer(modifier = Modifier.height(24.dp))
                // themeMode is passed through as the only input of the restricted-characters
                // notice.
                RestrictedCharacters(themeMode)
            }
        }
    )
}
}
