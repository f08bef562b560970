/*
 * Builds the screen for naming a new mail folder, with a text field, a close and save bar and a
 * note on allowed characters. Each edit must pass a 32-character limit and the forbidden-character
 * filter inside the field before it reaches the name held by the layout. That held name decides
 * whether the save action is enabled. Pressing save compares the name with the view model's
 * current folder list, then either shows a toast or hands the name to the caller.
 */
package lv.inbox.v2.folderlist.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.messagelist.ui.screens.CustomFlexibleTopAppBar

// Anything other than letters, digits, '.', ':', '-', '_' and whitespace
val forbiddenCharacters = Regex("[^\\p{Alnum}0-9.:\\-_\\s]")

@Composable
fun FolderCreationLayout(
    themeMode: String,
    folderViewModel: FolderViewModel,
    onBackClick: () -> Unit,
    onSaveFolder: (String) -> Unit,
) {
    // Holds the accepted name for the whole screen; rememberSaveable keeps it across configuration
    // changes such as rotation.
    var folderName by rememberSaveable { mutableStateOf("") }
    // The list is read during composition, so the duplicate check uses the folders known at the
    // last recomposition.
    val folderList = folderViewModel.folderListState.value.folderList
    // An empty name disables the save button and switches its label to the skip text.
    val allowToSave = folderName.isNotEmpty()
    // stringResource is composable and cannot be called inside the click lambda, so the message is
    // resolved here and captured.
    val incorrectOrExistingName = stringResource(id = R.string.label_name_exists)
    // Captured during composition because the Toast is shown later, from a plain click callback.
    val context = LocalContext.current

    JetPackComposeTheme(themeMode = themeMode) {
        CustomFlexibleTopAppBar(
            modifier = Modifier.fillMaxSize(),
            scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(),
            content = {
                Column {
                    FolderMenu(
                        allowToSave = allowToSave,
                        onBackClick = onBackClick,
                        onSaveFolder = {
                            // Refuse a name that another folder already uses
                            if (folderList.any { it.name == folderName }) {
                                // On a duplicate name, onSaveFolder is not called and the screen
                                // stays open.
                                Toast.makeText(context, incorrectOrExistingName, Toast.LENGTH_SHORT).show()
                            } else {
                                // Only reached when no folder name is exactly equal; the
                                // comparison is case-sensitive, so "Work" passes when "work"
                                // exists.
                                onSaveFolder(folderName)
                            }
                        }
                    )
                    // No folderNameUpdate is passed, so the field shows the add-a-name label.
                    FolderName { folderName = it }
                    RestrictedCharacters(themeMode)
                }
            }
        )
    }
}

@Composable
fun FolderName(
    folderNameUpdate: String? = "",
    folderName: (String) -> Unit
) {
    // Kept separately from the caller's name; the two stay equal only because every accepted edit
    // is passed up. folderNameUpdate only chooses the label and does not prefill this text.
    var folderText by rememberSaveable { mutableStateOf("") } // Track input
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Text field with a label
        OutlinedTextField(
            value = folderText,
            onValueChange = { newText ->
                if (newText.length <= 32 && !newText.contains(forbiddenCharacters)) {
                    // A rejected edit is dropped as a whole, so the field keeps its previous text.
                    // For example, typing '/' or pasting 33 characters leaves it unchanged.
                    folderText = newText
                    // The caller only ever receives text that passed both checks.
                    folderName(newText)
                }
                            },
            label = {
                Text(text =
                    stringResource(
                        if (!folderNameUpdate.isNullOrEmpty())
                            R.string.edit_label
                        else R.string.add_a_folder_name)
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp)
                .testTag("folder_create_name_field")
        )

        // Display "X / Y characters" below the text field
        Text(
            text = "${folderText.length} / 32 characters",
            modifier = Modifier
                .align(Alignment.Start)
                .padding(horizontal = 20.dp, vertical = 0.dp),
            style = TextStyle(
                color = Color(0x99000000),
                fontFamily = FontFamily.Default,
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                lineHeight = 16.sp
            ),
        )
    }
}



/**
 * Preview of the field alone, with the callback printing each accepted name.
 */
@Composable
@Preview
fun FolderNamePreview() {
    FolderName {
        println("folder name preview: $it")
    }
}

@Composable
@Preview
fun RestrictedCharactersPreview() {
    // Wraps in a light theme even though RestrictedCharacters applies its own theme as well.
    JetPackComposeTheme("light") {
        RestrictedCharacters("light")
    }
}

/**
 * Applies the theme itself, so it renders correctly without a themed parent. The text is
 * hard-coded and describes the same set the regex allows.
 */
@Composable
fun RestrictedCharacters(themeMode: String) {
    JetPackComposeTheme(themeMode) {
        Text(
            text = "Allowed characters: letters, digits, spaces and . : - _",
            modifier = Modifier.padding(horizontal = 20.dp)
        )
    }
}

@Composable
@Preview
fun FolderMenuPreview() {
    FolderMenu(
        allowToSave = false,
        onBackClick = { println("Back") },
        onSaveFolder = { println("Save folder") },
    )
}

/**
 * Only disables save when asked; it does no name checking of its own, so duplicate handling stays
 * with the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FolderMenu(
    allowToSave: Boolean,
    onBackClick: () -> Unit,
    onSaveFolder: () -> Unit,
) {
    // A transparent container lets the surrounding screen background show behind the bar.
    val topAppBarColors = TopAppBarDefaults.topAppBarColors(
        containerColor = Color.Transparent
    )
    TopAppBar(
        title = { Text("") },
        navigationIcon = {
            IconButton(
                onClick = { onBackClick() },
                modifier = Modifier.testTag("folder_create_back")
            ) {
                // Color.Unspecified leaves the drawable's own colours untouched instead of tinting
                // it.
                Icon(
                    painter = painterResource(id = R.drawable.ic_close),
                    contentDescription = "Close",
                    tint = Color.Unspecified
                )
            }
        },
        actions = {
            TextButton(
                onClick = { onSaveFolder() },
                enabled = allowToSave,
                modifier = Modifier.testTag("folder_create_save"),
                contentPadding = PaddingValues(0.dp)
            ) {
                // When allowToSave is false, the button is disabled, so the skip label is shown
                // but clicking it does nothing.
                Text(
                    text = stringResource(
                        if (allowToSave)
                            R.string.menu_save
                        else R.string.menu_skip
                    ),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 0.sp
                )
            }
        },
        colors = topAppBarColors
    )
}
