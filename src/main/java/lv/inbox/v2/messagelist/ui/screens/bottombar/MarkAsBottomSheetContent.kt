/*
 * Builds the content of the "mark as" bottom sheet: a title over an area that hosts MarkAsLayout,
 * which gets the user labels, the spam-folder and spam-option flags, and two click handlers. The
 * class is a composable function object that takes a ColumnScope, so an instance can be passed
 * wherever sheet content of that shape is expected. Each handler pairs one caller callback with
 * the shared coroutine scope, the dismiss callback and the sheet state.
 */
package lv.inbox.v2.messagelist.ui.screens.bottombar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.UserLabel

/**
 * All inputs are fixed constructor values, so every composition of one instance draws from the
 * same list and callbacks.
 */
class MarkAsBottomSheetContent(
    private val labelsListState: List<UserLabel>,
    private val isSpamFolder: Boolean,
    private val showSpamOption: Boolean,
    private val onMarkAsClick: (nameId: Int) -> Unit,
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val markAsSheetState: SheetState,
    private val onLabelMarkAsClick: (label: UserLabel) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(sheetScope: ColumnScope) {
        // The test tag "mark_as_sheet" lets UI tests find the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .testTag("mark_as_sheet"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title colour is read from LocalAppCustomResources and wrapped in a Color.
            Text(
                text = stringResource(id = R.string.mark_as),
                modifier = Modifier
                    .padding(top = 1.dp, bottom = 4.dp),
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 24.sp,
                    fontFamily = FontFamily.Companion.Default,
                    fontWeight = FontWeight(500),
                    color = LocalAppCustomResources.current.lightModeLabelPrimary.let(::Color),
                    letterSpacing = 0.15.sp,
                )
            )
            Spacer(modifier = Modifier.height(15.dp))

            // As the column's only weighted child, the Box takes all the height left after the
            // title and the 15 dp spacer, whatever the 0.87 value.
            Box(
                Modifier.weight(.87f),
                contentAlignment = Alignment.TopStart
            ) {
                // The flag handler wraps onMarkAsClick, which takes a nameId; the label handler
                // wraps onLabelMarkAsClick, which takes a UserLabel.
                val flagsAction = MarkAsClickHandler(onMarkAsClick, scope, onDismiss, markAsSheetState)
                val labelAction = LabelMarkAsClickHandler(onLabelMarkAsClick, scope, onDismiss, markAsSheetState)
                MarkAsLayout(
                    flagsAction,
                    labelsListState,
                    labelAction,
                    isSpamFolder,
                    showSpamOption
                )
            }
        }
    }
}
