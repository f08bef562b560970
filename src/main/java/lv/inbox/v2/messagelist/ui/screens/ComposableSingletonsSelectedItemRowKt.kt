/*
 * Holds two cached composable lambdas for the selected-item row. lambda_1 renders SelectedItemRow
 * with 3 as its first argument and two callbacks that do nothing, so taps on the row have no
 * effect. lambda_2 draws the filled ArrowBack icon with the content description Back. Both are
 * built once, when the object loads, and their getters return them unchanged.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object `ComposableSingletons$SelectedItemRowKt` {
    @JvmField
    var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        713010885,
        false,
        object : Function2<Composer, Int, Unit> {
            override fun invoke(composer: Composer, changed: Int) {
                // Skips the row when the change flags show nothing changed and the composer allows
                // skipping.
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            713010885,
                            changed,
                            -1,
                            "lv.inbox.v2.messagelist.ui.screens.ComposableSingletons\$SelectedItemRowKt.lambda-1.<anonymous> (SelectedItemRow.kt:40)"
                        )
                    }
                    // Both callbacks discard their input, so toggling the check state or
                    // triggering the other action changes nothing here.
                    SelectedItemRow(
                        3,
                        object : Function1<Boolean, Unit> {
                            override fun invoke(checked: Boolean) {
                            }
                        },
                        object : Function0<Unit> {
                            override fun invoke() {
                            }
                        },
                        composer,
                        438
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
        }
    ) as Function2<Composer, Int, Unit>

    @JvmField
    var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1476730623,
        false,
        object : Function2<Composer, Int, Unit> {
            override fun invoke(composer: Composer, changed: Int) {
                // Same skip rule as lambda_1: the icon is emitted again only when an input changed
                // or skipping is not allowed.
                if ((changed and 0xb) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -1476730623,
                            changed,
                            -1,
                            "lv.inbox.v2.messagelist.ui.screens.ComposableSingletons\$SelectedItemRowKt.lambda-2.<anonymous> (SelectedItemRow.kt:71)"
                        )
                    }
                    // Back is passed as the content description, so accessibility services can
                    // announce the icon. The remaining icon arguments are null and zero.
                    IconKt.Icon_ww6aTOc(
                        Icons.Default.ArrowBack,
                        "Back",
                        null,
                        0L,
                        composer,
                        48,
                        12
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Returns the row-rendering instance held in lambda_1.
     */
    internal fun getLambda_1(): Function2<Composer, Int, Unit> = lambda_1

    /**
     * Returns the back-icon instance held in lambda_2.
     */
    internal fun getLambda_2(): Function2<Composer, Int, Unit> = lambda_2
}
