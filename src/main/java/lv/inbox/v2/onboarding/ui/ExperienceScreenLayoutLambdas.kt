/*
 * Holds one shared composable lambda, created under a fixed key, whose only job is rendering
 * ExperienceScreenLayout without arguments.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.runtime.Composable

object `ComposableSingletons$ExperienceScreenLayoutKt` {
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( - 441066358 , false , @Composable { ExperienceScreenLayout ( ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
