/*
 * Holds one cached composable lambda that emits nothing: apart from the skip check and the paired
 * trace calls, its body is empty. getLambda_1 returns the single instance stored in lambda_1, so
 * every caller shares one empty content lambda.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object `ComposableSingletons$LabelsRowKt` {
    @JvmField
    var lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1944922851,
            false,
            object : Function2<Composer, Int, Unit> {
                override fun invoke(composer: Composer, changed: Int) {
                    // When skipping is allowed and no input changed, the group is skipped.
                    // Otherwise only the trace start and end run.
                    if ((changed and 0xb) == 2 && composer.skipping) {
                        composer.skipToGroupEnd()
                    } else {
                        // Empty content
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -1944922851,
                                changed,
                                -1,
                                "lv.inbox.v2.messagelist.ui.screens.ComposableSingletons\$LabelsRowKt.lambda-1.<anonymous> (LabelsRow.kt:234)"
                            )
                        }
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            }
        ) as Function2<Composer, Int, Unit>

    /**
     * Always returns the one empty lambda held in lambda_1.
     */
    internal fun getLambda_1(): Function2<Composer, Int, Unit> = lambda_1
}
