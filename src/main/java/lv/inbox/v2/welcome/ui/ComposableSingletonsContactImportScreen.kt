/*
 * Wraps ContactImportScreenLambda1, the label for the next button, once as a composable lambda
 * under key -589488234. That is the same key its body reports when tracing, and callers share this
 * single instance.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function3

@Suppress("UNCHECKED_CAST")
internal val contactImportScreenLambda1: Function3<RowScope, Composer?, Int, Unit> =
    composableLambdaInstance(-589488234, false, ContactImportScreenLambda1) as Function3<RowScope, Composer?, Int, Unit>
