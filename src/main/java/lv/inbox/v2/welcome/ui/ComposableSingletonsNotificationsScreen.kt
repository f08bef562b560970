/*
 * Holds two shared composable lambda instances. One is parameterless, and the other takes a
 * RowScope receiver and draws the done label. Both are built once, when this file's class
 * initialises, and are reused on every composition.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

/**
 * The Function2 type matches a body that takes only the composer and change bits, with no
 * receiver.
 */
@Suppress("UNCHECKED_CAST")
internal val notificationsScreenLambda1: Function2<Composer?, Int, Unit> =
    composableLambdaInstance(382733273, false, NotificationsScreenLambda1) as Function2<Composer?, Int, Unit>
@Suppress("UNCHECKED_CAST")
internal val notificationsScreenLambda2: Function3<RowScope, Composer?, Int, Unit> =
    composableLambdaInstance(1984258610, false, NotificationsScreenLambda2) as Function3<RowScope, Composer?, Int, Unit>
