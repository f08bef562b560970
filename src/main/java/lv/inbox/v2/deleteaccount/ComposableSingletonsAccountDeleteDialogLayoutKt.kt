/*
 * Holds three composable content lambdas for the account deletion dialog. Two are white text
 * labels, centred vertically in a row, that read the close and delete strings. The third is a
 * full-width box that plays the deletion Lottie animation at 150 dp in its centre.
 */
package lv.inbox.v2.deleteaccount

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import lv.inbox.mailapp.R

object ComposableSingletonsAccountDeleteDialogLayoutKt {
  /**
   * The RowScope receiver is what lets Modifier.align take a vertical Alignment here.
   */
  @JvmField
  val lambda1: @Composable (RowScope.() -> Unit) = {
    Text(
      modifier =
      Modifier.align(Alignment.CenterVertically),
      text = stringResource(id = R.string.close),
      color = Color.White
    )
  }

  @JvmField
  val lambda2: @Composable (RowScope.() -> Unit) = {
    Text(
      modifier =
      Modifier.align(Alignment.CenterVertically),
      text = stringResource(id = R.string.delete),
      color = Color.White
    )
  }

  @JvmField
  val lambda3: @Composable (() -> Unit) = {
    Box(
      modifier =
      Modifier.fillMaxWidth(),
      contentAlignment = Alignment.TopStart
    ) {
      // The Box aligns content to TopStart, but this child's own align modifier overrides that and
      // places it at Center.
      LottieImage(
        modifier =
        Modifier
          .size(size = 150.dp)
          .align(alignment = Alignment.Center),
        resource = R.raw.deletion,
        isPlaying = true
      )
    }
  }
}
