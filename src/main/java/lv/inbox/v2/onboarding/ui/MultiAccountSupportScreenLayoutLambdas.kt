/*
 * Keeps one composable lambda instance, created once under a fixed key, whose body just renders
 * MultiAccountSupportScreenLayout with no arguments.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.runtime.Composable

object `ComposableSingletons$MultiAccountSupportScreenLayoutKt` {
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( - 1584781528 , false , @Composable { MultiAccountSupportScreenLayout ( ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
