package lv.inbox.v2.navigationdrawer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.theme.LocalAppCustomResources

/** The drawer's separator line, in the theme's secondary separator colour. */
@Composable
private fun DrawerDivider() {
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        color = Color(LocalAppCustomResources.current.lightModeSeparatorSecondary)
    )
}

/** Between the default folders and the user's own folders. */
@Composable
fun OtherFoldersDivider() = DrawerDivider()

/** Between the folders and the labels section. */
@Composable
fun SectionDivider() = DrawerDivider()

/** After the labels. */
@Composable
fun LabelsDivider() = DrawerDivider()

/** Under the drawer's last row. */
@Composable
fun FooterDivider() = DrawerDivider()
