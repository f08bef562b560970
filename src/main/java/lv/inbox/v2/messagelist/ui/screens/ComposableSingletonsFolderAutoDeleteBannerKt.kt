/*
 * Holds two cached composable lambdas used as button content inside a Row scope. Each draws one
 * line of text from a string resource at 14 sp and font weight 600: lambda_1 shows
 * R.string.discard and lambda_2 shows R.string.clear. Neither reads its scope parameter. Each
 * lambda is created once, when the object loads, under its own fixed key, and the two getters
 * return those same instances. Apart from the resource and the key, the two bodies are identical,
 * so a change to the text style has to be made in both.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import lv.inbox.mailapp.R

object `ComposableSingletons$FolderAutoDeleteBannerKt` {
    /**
     * The label for the discard button. Its key differs from lambda_2's, so the two lambdas are
     * kept apart at runtime.
     */
    @JvmField
    var lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -40827789,
            false,
            object : Function3<RowScope, Composer, Int, Unit> {
                // The scope argument is received but never read.
                override fun invoke(outlinedButtonScope: RowScope, composer: Composer, changed: Int) {
                    // Skips only when the change flags show no changed input and the composer
                    // allows skipping. Otherwise the text is emitted again.
                    if ((changed and 0x51) == 16 && composer.skipping) {
                        composer.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -40827789,
                                changed,
                                -1,
                                "lv.inbox.v2.messagelist.ui.screens.ComposableSingletons\$FolderAutoDeleteBannerKt.lambda-1.<anonymous> (FolderAutoDeleteBanner.kt:201)"
                            )
                        }
                        // The string is looked up through the composer on every run, so it comes
                        // from the current resources. Size and weight are fixed here, and null or
                        // zero is passed for the remaining text arguments.
                        TextKt.Text__4IGK_g_2(
                            StringResources_androidKt.stringResource(
                                R.string.discard,
                                composer,
                                0
                            ),
                            null,
                            0L,
                            14.sp,
                            null,
                            FontWeight(600),
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            null,
                            composer,
                            199680, 0, 131030
                        )
                        // Closes the trace section only if a trace is still being recorded,
                        // pairing with the start above.
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            }
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same shape as lambda_1, but with its own key and the clear string.
     */
    @JvmField
    var lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -417981327,
            false,
            object : Function3<RowScope, Composer, Int, Unit> {
                // As in lambda_1, the scope argument is ignored.
                override fun invoke(buttonScope: RowScope, composer: Composer, changed: Int) {
                    if ((changed and 0x51) == 16 && composer.skipping) {
                        composer.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                -417981327,
                                changed,
                                -1,
                                "lv.inbox.v2.messagelist.ui.screens.ComposableSingletons\$FolderAutoDeleteBannerKt.lambda-2.<anonymous> (FolderAutoDeleteBanner.kt:216)"
                            )
                        }
                        // Every argument except the string resource matches lambda_1, including
                        // the trailing flag integers, so both buttons render text with the same
                        // style.
                        TextKt.Text__4IGK_g_2(
                            StringResources_androidKt.stringResource(
                                R.string.clear,
                                composer,
                                0
                            ),
                            null,
                            0L,
                            14.sp,
                            null,
                            FontWeight(600),
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            null,
                            null,
                            composer,
                            199680, 0, 131030
                        )
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            }
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Returns the discard-label instance stored in lambda_1.
     */
    internal fun getLambda_1(): Function3<RowScope, Composer, Int, Unit> = lambda_1

    /**
     * Returns the clear-label instance stored in lambda_2.
     */
    internal fun getLambda_2(): Function3<RowScope, Composer, Int, Unit> = lambda_2
}
