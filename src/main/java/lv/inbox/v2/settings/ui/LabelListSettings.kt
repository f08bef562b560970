/*
 * Shows a settings screen that lists the user's labels, with a back button in the top bar and an
 * "add new label" row after the last label. The labels come from the view model's labelsListState,
 * which is collected as Compose state so the list redraws whenever a new value arrives. The screen
 * changes no data itself: back, label and new-label taps are each passed to the caller's
 * callbacks.
 */
package lv.inbox.v2.settings.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import lv.inbox.mailapp.R
import lv.inbox.mailapp.theme.JetPackComposeTheme
import lv.inbox.mailapp.theme.LocalAppCustomResources
import lv.inbox.v2.labels.data.UserLabel
import lv.inbox.v2.labels.data.server.LabelsViewModel
import lv.inbox.v2.navigationdrawer.AddNew
import lv.inbox.v2.navigationdrawer.LabelItem
import lv.inbox.mailapp.theme.R as ThemeR

/**
 * Callers own navigation: this composable only reports taps through the three lambdas, so swapping
 * destinations needs no change here.
 */
@Composable
fun LabelListSettings(
    themeMode: String,
    labelsViewModel: LabelsViewModel,
    onSettingsCloseClick: () -> Unit,
    onLabelClick: (UserLabel) -> Unit,
    onNewLabelClick: () -> Unit,
) {
    // collectAsState with no initial value reads the flow's current value (as a StateFlow
    // provides), so the first frame already has a list; each later emission recomposes this
    // function.
    val labelListState by labelsViewModel.labelsListState.collectAsState()

    // themeMode is passed straight to the theme wrapper, so everything below, the top bar and list
    // included, is styled for that mode.
    JetPackComposeTheme(themeMode) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = stringResource(id = R.string.labels),
                        )
                    },
                    navigationIcon = {
                        IconButton(
                            onClick = { onSettingsCloseClick() },
                            modifier = Modifier.testTag("label_list_back"),
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_baseline_arrow_back_24),
                                contentDescription = null,
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
        ) { scaffoldPadding ->
            LazyColumn(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(scaffoldPadding)
                        .background(Color(LocalAppCustomResources.current.darkModeBackgroundSecondary)),
            ) {
                // Labels appear in the order of labelList; for an empty list only the new-label
                // row below is shown. LabelItem passes the tapped label back as it.
                items(labelListState.labelList) { label ->
                    LabelItem(label) { onLabelClick(it) }
                }

                // Added as a separate item after the labels, so the new-label row always comes
                // last and scrolls with the list. Its test tag lets UI tests find it.
                item {
                    AddNew(
                        { onNewLabelClick() },
                        R.string.new_label,
                        ThemeR.drawable.add_new_folder_icon,
                        tag = "label_list_new_label",
                    )
                }
            }
        }
    }
}
