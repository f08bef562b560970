/*
 * Shows a full-screen loading state: a box fills the available space on the theme background and
 * centers an indeterminate progress spinner.
 */
package lv.inbox.v2.push

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Full-size loading screen on the theme background with a centered progress indicator.
 */
@Composable
fun PushLoadingScreen(
  modifier: Modifier = Modifier,
) {
  // The caller's modifier comes first, then fill, background and the test tag that UI tests use to
  // find this screen.
  Box(
    modifier = modifier
      .fillMaxSize()
      .background(MaterialTheme.colorScheme.background)
      .testTag("push_loading_screen"),
    contentAlignment = Alignment.Center,
  ) {
    CircularProgressIndicator()
  }
}
