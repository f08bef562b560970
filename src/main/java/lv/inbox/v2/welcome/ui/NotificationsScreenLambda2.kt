/*
 * Composes the done string resource as a white, centered, 14sp, medium-weight label for a RowScope
 * button slot. It is stateless. notificationsScreenLambda2 wraps it once with the key it passes to
 * traceEventStart, and composition invokes it with a row scope, the composer and change bits.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import kotlin.jvm.functions.Function3
import lv.inbox.mailapp.R

internal object NotificationsScreenLambda2 : Function3<RowScope, Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        OutlinedButton: RowScope,
        composer: Composer?,
        `$changed`: Int,
    ) {
        // The body is skipped only when masking with 0b0101_0001 yields 0b0001_0000 and the
        // composer can skip. For example, 0b0000_0001 masks to 0b0000_0001 and runs the body. The
        // `!!` is evaluated only after a match, so the else branch sees composer as non-null.
        if (`$changed` and 0b0101_0001 != 0b0001_0000 || !composer!!.skipping) {
          if (isTraceInProgress()) {
              traceEventStart(1984258610, `$changed`, -1, "lv.inbox.v2.welcome.ui.ComposableSingletons${'$'}NotificationsScreenKt.lambda-2.<anonymous> (NotificationsScreen.kt:298)")
          }
          // wrapContentSize measures the text at its own size, and TextAlign.Center centers the
          // lines within that size.
          Text(text = stringResource(R.string.done), modifier = Modifier.wrapContentSize(), style = TextStyle(color = Color(0xFFFFFFFF), fontSize = 14.sp, lineHeight = 20.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight(500), textAlign = TextAlign.Center, letterSpacing = 0.1.sp))
          if (isTraceInProgress()) {
              traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
    }
}
