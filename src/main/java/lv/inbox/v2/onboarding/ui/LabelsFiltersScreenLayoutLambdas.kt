/*
 * Holds one composable lambda, created once under a fixed key, that renders
 * LabelsFiltersScreenLayout with no arguments passed.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.runtime.Composable

object `ComposableSingletons$LabelsFiltersScreenLayoutKt` {
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( 997624550 , false , @Composable { LabelsFiltersScreenLayout ( ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
