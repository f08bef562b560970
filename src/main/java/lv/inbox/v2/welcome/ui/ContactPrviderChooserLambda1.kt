/*
 * Composes one ContactItem with null, false and the no-op ContactPrviderChooserEmptyClick as
 * arguments. contactPrviderChooserLambda1 wraps it once as a parameterless composable, and it
 * takes only the composer and change bits.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function2

internal object ContactPrviderChooserLambda1 : Function2<Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        composer: Composer?,
        `$changed`: Int,
    ) {
        // The body is skipped only when the masked bits equal 0b0010 and the composer is skipping.
        // For example, 0b0011 masks to 0b0011 and runs the body.
        if (`$changed` and 0b1011 != 0b0010 || !composer!!.skipping) {
          if (isTraceInProgress()) {
              traceEventStart(1482816099, `$changed`, -1, "lv.inbox.v2.welcome.ui.ComposableSingletons${'$'}ContactPrviderChooserKt.lambda-1.<anonymous> (ContactPrviderChooser.kt:135)")
          }
          // All three arguments are constants, so each run passes identical values.
          ContactItem(null, false, ContactPrviderChooserEmptyClick)
          if (isTraceInProgress()) {
              traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
    }
}
