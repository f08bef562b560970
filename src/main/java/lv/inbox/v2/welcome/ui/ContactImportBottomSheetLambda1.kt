/*
 * Composes a Close icon from the Material default icon set, tinted with the lightModeLabelPrimary
 * value read from LocalAppCustomResources. It takes no receiver, only the composer and change
 * bits. It is shared through contactImportBottomSheetLambda1 under the key it passes to
 * traceEventStart.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import kotlin.jvm.functions.Function2
import lv.inbox.mailapp.theme.LocalAppCustomResources

internal object ContactImportBottomSheetLambda1 : Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        composer: Composer?,
        `$changed`: Int,
    ) {
        // With no parameters the mask is 0b1011. Change bits of 0b0010 with a skipping composer
        // jump to the group end, while 0b0011 masks to 0b0011 and redraws.
        if (`$changed` and 0b1011 != 0b0010 || !composer!!.skipping) {
          if (isTraceInProgress()) {
              traceEventStart(1645010473, `$changed`, -1, "lv.inbox.v2.welcome.ui.ComposableSingletons${'$'}ContactImportBottomSheetKt.lambda-1.<anonymous> (ContactImportBottomSheet.kt:74)")
          }
          // Reading LocalAppCustomResources.current makes this body depend on that composition
          // local, so providing a different value recomposes it. The value is widened to Long, the
          // type Color accepts here.
          Icon(Icons.Default.Close, contentDescription = "Close", tint = Color(LocalAppCustomResources.current.lightModeLabelPrimary.toLong()))
          if (isTraceInProgress()) {
              traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
    }
}
