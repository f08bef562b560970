/*
 * Holds one cached composable lambda for a lazy list item that shows a circular progress indicator
 * centred in a full-width box with 16 dp of padding. The body does not call a Box composable. It
 * builds the layout node directly: it resolves a centre-aligned box measure policy, the composite
 * key hash, the current composition locals and the materialized modifier, then starts or reuses a
 * ComposeUiNode, writes those values into it, emits the indicator as its child and ends the node.
 * These calls must stay in this order, because the indicator has to be emitted while its parent
 * node is still open.
 */
package lv.inbox.v2.messagelist.ui.screens

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp

object `ComposableSingletons$EnvelopeListKt` {
    @JvmField
    var lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(
            2008385810,
            false,
            object : Function3<LazyItemScope, Composer, Int, Unit> {
                override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
                    if ((changed and 0x51) == 16 && composer.skipping) {
                        composer.skipToGroupEnd()
                    } else {
                        if (isTraceInProgress()) {
                            traceEventStart(
                                2008385810,
                                changed,
                                -1,
                                "lv.inbox.v2.messagelist.ui.screens.ComposableSingletons\$EnvelopeListKt.lambda-1.<anonymous> (EnvelopeList.kt:419)"
                            )
                        }
                        // Centered box layout node holding the loading indicator
                        val companion = Modifier.Companion
                        // Full width with 16 dp of padding on each side. This modifier goes on the
                        // box; the indicator gets its own 8 dp padding further down.
                        val modifier = companion.fillMaxWidth().padding(16.dp)
                        // The policy centres the box's child. The false argument is passed as is.
                        val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                        // The key hash, the locals and the materialized modifier are all read
                        // before the node is started, so they describe the node about to be
                        // emitted.
                        val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                        val currentCompositionLocalMap = composer.currentCompositionLocalMap
                        val materializedModifier = composer.materializeModifier(modifier)
                        val constructor = ComposeUiNode.Constructor
                        // Calls invalidApplier when the composer's applier is not an Applier. The
                        // check runs before any node is started.
                        if (composer.applier !is Applier<*>) {
                            ComposablesKt.invalidApplier()
                        }
                        composer.startReusableNode()
                        // On first insertion a new node is made with the ComposeUiNode
                        // constructor. On recomposition the node already in this slot is reused.
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        val updater = Updater<ComposeUiNode>(composer)
                        // The measure policy and then the composition locals are written into the
                        // node through the updater, before the key hash and the modifier.
                        updater.set(policy, ComposeUiNode.SetMeasurePolicy)
                        updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                        // The key hash is kept as a remembered value. It is pushed to the node
                        // only when inserting or when it differs from the remembered one, so an
                        // unchanged hash causes no write.
                        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
                            composer.updateRememberedValue(currentCompositeKeyHash)
                            composer.apply(currentCompositeKeyHash, setCompositeKeyHash)
                        }
                        updater.set(materializedModifier, ComposeUiNode.SetModifier)
                        // Emitted while the node is open, so it becomes the box's only child. It
                        // has 8 dp of padding of its own.
                        ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                            companion.padding(8.dp),
                            0L,
                            0.0f,
                            0L,
                            0,
                            composer,
                            6,
                            30
                        )
                        // Closes the node opened by startReusableNode. Without it, later emissions
                        // would nest inside this box.
                        composer.endNode()
                        // Ends the trace section, under the same tracing check that opened it.
                        if (isTraceInProgress()) {
                            traceEventEnd()
                        }
                    }
                }
            }
        ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Returns the shared instance stored in lambda_1.
     */
    internal fun getLambda_1(): Function3<LazyItemScope, Composer, Int, Unit> = lambda_1
}
