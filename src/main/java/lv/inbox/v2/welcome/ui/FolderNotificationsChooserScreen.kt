/*
 * Shows a welcome-flow screen where the user picks which mail folders get push notifications. The
 * outer composable passes the chooser a toggle callback that runs folderSelection on the view
 * model's current FolderSelectionData on the IO dispatcher. The chooser reads two flows from the
 * view model: the folder list and the set of selected folders. Each row's checkbox is derived from
 * that set, so a toggle only shows once the view model emits an updated set. While the folder list
 * is empty, a loading animation takes the list's place.
 */
package lv.inbox.v2.welcome.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxColors
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lv.inbox.mailapp.R
import lv.inbox.v2.folders.data.Folder
import lv.inbox.v2.welcome.data.FolderSelectionData
import lv.inbox.v2.welcome.data.LottieIntro
import lv.inbox.v2.welcome.data.WelcomeScreenViewModel

/**
 * The coroutine scope is tied to this composable's place in composition, so toggles still running
 * when the screen leaves composition are cancelled. The click handler reads
 * folderSelectionData.value at click time rather than a collected state, and the cast throws if
 * that value is not a FolderSelectionData.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun FolderNotificationsChooserScreen(
    welcomeScreenViewModel: WelcomeScreenViewModel,
    onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    FolderNotificationChooser(
        welcomeScreenViewModel,
        onFolderSelected = { folder ->
            // Toggling the folder selection is done off the main thread
            scope.launch(Dispatchers.IO) {
                (welcomeScreenViewModel.folderSelectionData.value as FolderSelectionData).folderSelection(
                    folder
                )
            }
        },
        onClose = onClose
    )
}

/**
 * Both the row click and the checkbox call onToggle and never change selected themselves. The
 * checkmark therefore changes only when the caller recomposes this row with a new selected value.
 */
@Composable
fun FolderItem(folder: Folder, selected: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, end = 10.dp, top = 0.dp, bottom = 0.dp)
            .clickable {
                onToggle()
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Checkbox(
            checked = selected,
            onCheckedChange = { onToggle() },
            modifier = Modifier.align(Alignment.CenterVertically),
            colors = myCheckBoxColors()
        )
        Text(
            text = folder.name,
            style = MaterialTheme.typography.subtitle1,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(16.dp),
        )
    }
}

/**
 * Only calls onClose. Folder choices are already passed to the view model one toggle at a time, so
 * this button has nothing of its own to commit.
 */
@Composable
fun SaveFloatingActionButton(onClose: () -> Unit) {
    FloatingActionButton(
        onClick = {
            onClose()
        },
        backgroundColor = colorResource(R.color.inbox_company_red),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.Delete, contentDescription = "Add")
        }
    }
}

/**
 * Lays out a header animation and titles above a scrolling folder list, with the close button
 * floating over them.
 */
@SuppressLint("CoroutineCreationDuringComposition", "UnusedMaterialScaffoldPaddingParameter")
@Composable
fun FolderNotificationChooser(
    viewModel: WelcomeScreenViewModel,
    onFolderSelected: (Folder) -> Unit,
    onClose: () -> Unit
) {
    Scaffold(
        floatingActionButton = { SaveFloatingActionButton(onClose = onClose) },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                LottieIntro(
                    modifier = Modifier
                    .size(100.dp)
                    .fillMaxWidth()
                    .padding(all = 10.dp)
                    .align(Alignment.CenterHorizontally),
                    raw = R.raw.notification_lottie
                )
                Text(text = stringResource(id = R.string.notifications),
                    textAlign = TextAlign.Center,
                    fontSize = 40.sp)
                Text(
                    text = stringResource(id = R.string.push_notification_folder_title),
                    textAlign = TextAlign.Center,
                    fontSize = 20.sp
                )
                // collectAsState recomposes this column whenever the folder data emits. An empty
                // list is treated as still loading, so if the folder list stays empty the loading
                // animation stays on screen.
                val folders = (viewModel.folderSelectionData.collectAsState().value as FolderSelectionData).folderList
                if (folders.isNotEmpty()) {
                    // weight(1f) gives the list only the height left below the header, so the list
                    // scrolls inside that space rather than pushing past the screen.
                    LazyColumn(
                        modifier = Modifier.weight(1f)
                    ) {
                        // The selected set is collected inside each item, and contains relies on
                        // Folder equality. If one folder is toggled, a new set emission recomposes
                        // the visible rows, and only that folder's checkbox flips.
                        items(folders) { folder ->
                            val checked =
                                (viewModel.selectedFolderList.collectAsState().value as Set<*>).contains(
                                    folder
                                )
                            FolderItem(folder, checked) {
                                onFolderSelected(folder)
                            }
                        }
                    }
                } else {
                    ShowProgressBar()
                }
            }
        }
    )
}

/**
 * A fixed 100dp box centring the loading animation, shown in place of the list.
 */
@Composable
fun ShowProgressBar() {
    Column(
        modifier = Modifier.size(100.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LottieIntro(modifier = Modifier
            .size(100.dp)
            .fillMaxWidth()
            .padding(all = 10.dp)
            .align(Alignment.CenterHorizontally),
            raw = R.raw.loading_lottie)
    }
}

/**
 * The arguments are positional: the first is the checked box colour, taken from the app's
 * resources, and the second, black, is the unchecked border colour.
 */
@Composable
fun myCheckBoxColors(): CheckboxColors = CheckboxDefaults.colors(
    colorResource(id = R.color.inbox_checkBox_color),
    Color.Black
)
