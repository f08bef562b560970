/*
 * Stores one composable lambda, built once under a fixed key, whose body renders
 * SecurePowerFullStableScreenLayout with no arguments passed.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.runtime.Composable

object `ComposableSingletons$SecurePowerfullStableScreenKt` {
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( - 262673640 , false , @Composable { SecurePowerFullStableScreenLayout ( ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
