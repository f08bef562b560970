/*
 * Wraps the allow and not-now button labels for ContactSyncScreen as two composable lambda
 * instances. Each is built once, when this file's class initialises, and is reused by every
 * composition that passes it as button content.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function3

/**
 * The cast is unchecked because only the erased Function3 interface is verified at runtime.
 */
@Suppress("UNCHECKED_CAST")
internal val contactSyncScreenLambda1: Function3<RowScope, Composer?, Int, Unit> =
    composableLambdaInstance(-1408300604, false, ContactSyncScreenLambda1) as Function3<RowScope, Composer?, Int, Unit>
@Suppress("UNCHECKED_CAST")
internal val contactSyncScreenLambda2: Function3<RowScope, Composer?, Int, Unit> =
    composableLambdaInstance(1736442733, false, ContactSyncScreenLambda2) as Function3<RowScope, Composer?, Int, Unit>
