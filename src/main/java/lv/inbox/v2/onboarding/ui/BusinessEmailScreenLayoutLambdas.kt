/*
 * Holds a single composable lambda, created once under a fixed key, that renders
 * BusinessEmailScreenLayout without arguments.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.runtime.Composable

object `ComposableSingletons$BusinessEmailScreenLayoutKt` {
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( - 37502618 , false , @Composable { BusinessEmailScreenLayout ( ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
