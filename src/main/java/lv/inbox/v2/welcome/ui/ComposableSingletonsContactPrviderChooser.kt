/*
 * Wraps ContactPrviderChooserLambda1 once as a parameterless composable lambda, so callers share
 * one instance that composes a ContactItem with fixed arguments.
 */
package lv.inbox.v2.welcome.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.functions.Function2

@Suppress("UNCHECKED_CAST")
internal val contactPrviderChooserLambda1: Function2<Composer?, Int, Unit> =
    composableLambdaInstance(1482816099, false, ContactPrviderChooserLambda1) as Function2<Composer?, Int, Unit>
