/*
 * Row content for a lazy list of labels. Each call reads the label at the given index, marks it
 * selected when its _id matches the selected label, and gives it a UserLabelClick built from the
 * shared view models, coroutine scope, folder name and drawer state.
 */
package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.messagelist.data.EnvelopeListViewModel

/**
 * Draws one label row for a list index, using the label at that index.
 */
internal class DrawerLabelItemContent(
    private val items: List<UserLabel>,
    private val selectedLabel: State<Number>,
    private val envelopeListViewModel: EnvelopeListViewModel,
    private val labelsViewModel: LabelsViewModel,
    private val selectedFolderFullName: String,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
) : Lambda<Unit>(4), @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items, which has to be the list the lazy list was sized from.
        val item = items[index]
        // selectedLabel holds a Number, so toInt() drops any fraction before comparing; for
        // example 7.0 and 7 both match _id 7. A new UserLabelClick is built on every call of
        // invoke.
        LabelItem(
            userLabel = item,
            isSelected = item._id == selectedLabel.value.toInt(),
            onLabelClick = UserLabelClick(
                envelopeListViewModel,
                labelsViewModel,
                item,
                selectedFolderFullName,
                coroutineScope,
                drawerState
            )
        )
    }

}
