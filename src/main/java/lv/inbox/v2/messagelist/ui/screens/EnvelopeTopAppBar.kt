/*
 * Renders the message-list top bar: EnvelopeTopAppBar decides whether any bar appears and, if so,
 * wraps SearchScreen in CustomFlexibleTopAppBar, passing its view models and callbacks straight
 * through. CustomFlexibleTopAppBar draws a full-width surface and lays out its content with a
 * measure policy that reads the scroll behavior's height offset, so the bar's height follows that
 * offset.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.testTag
import lv.inbox.v2.appbar.SearchScreen
import lv.inbox.v2.folderlist.data.FolderViewModel
import lv.inbox.v2.login.AuthenticationViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel
import lv.inbox.v2.userdata.data.UserDataViewModel

@Composable
fun EnvelopeTopAppBar(
    envelopeListViewModel: EnvelopeListViewModel,
    authenticationViewModel: AuthenticationViewModel,
    onOpenDrawer: () -> Unit,
    onProfileClick: () -> Unit,
    activeFolderName: String,
    showUserLabelLayout: Boolean,
    selectedMessageListEmpty: Boolean,
    userDataViewModel: UserDataViewModel,
    folderViewModel: FolderViewModel,
) {
    // The label layout has its own bar, and a selection shows its row in the label row instead.
    if (showUserLabelLayout || !selectedMessageListEmpty) return
    // The behavior's state supplies the heightOffset that the measure policy below reads.
    CustomFlexibleTopAppBar(scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()) {
        SearchScreen(
            userDataViewModel = userDataViewModel,
            folderViewModel = folderViewModel,
            envelopeListViewModel = envelopeListViewModel,
            authenticationViewModel = authenticationViewModel,
            activeFolderName = activeFolderName,
            openDrawer = onOpenDrawer,
            onProfileClick = onProfileClick,
        )
    }
}

@Composable
fun CustomFlexibleTopAppBar(
    modifier: Modifier = Modifier,
    scrollBehavior: TopAppBarScrollBehavior,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("envelope_top_app_bar"),
        color = MaterialTheme.colorScheme.surface,
    ) {
        // Shrinks the bar by the scroll offset and shifts the content up by the same amount.
        val measurePolicy = remember(scrollBehavior) {
            // Only the first child is measured, so first() throws if content emits no layout; the
            // offset is read inside measurement, so changes to it trigger a new layout pass.
            MeasurePolicy { measurables, constraints ->
                val placeable = measurables.first().measure(constraints)
                val heightOffset = scrollBehavior.state.heightOffset
                // A negative offset shrinks the bar, e.g. content height 64 with offset -20 gives
                // 44; an offset of -80 is clamped to 0 so the height never goes negative.
                val height = (placeable.height + heightOffset).coerceAtLeast(0f)
                layout(constraints.maxWidth, height.toInt()) {
                    // The same offset moves the content up, so with -20 its top 20 pixels sit
                    // above the bar's top edge.
                    placeable.placeRelative(0, heightOffset.toInt())
                }
            }
        }

        Layout(
            content = content,
            measurePolicy = measurePolicy,
        )
    }
}
