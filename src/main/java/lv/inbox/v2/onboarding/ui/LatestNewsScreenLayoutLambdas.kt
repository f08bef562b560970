/*
 * Stores a single composable lambda, built once with a fixed key, whose body renders
 * LatestNewsScreenLayout without any arguments.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.runtime.Composable

object `ComposableSingletons$LatestNewsScreenLayoutKt` {
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( 299269770 , false , @Composable { LatestNewsScreenLayout ( ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
