/*
 * Stores one composable lambda instance, built once with a fixed key, whose body just renders
 * DataLossPreventionScreenLayout with no arguments.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.runtime.Composable

object `ComposableSingletons$DataLossPreventionScreenLayoutKt` {
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( 517169898 , false , @Composable { DataLossPreventionScreenLayout ( ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
