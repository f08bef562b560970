/*
 * Keeps a single composable lambda, made once with a fixed key, that renders
 * HumanSupportScreenLayout and takes no other input.
 */
package lv.inbox.v2.onboarding.ui

import androidx.compose.runtime.Composable

object `ComposableSingletons$HumanSupportScreenLayoutKt` {
    internal var lambda_1 = androidx.compose.runtime.internal.composableLambdaInstance  ( - 1566708726 , false , @Composable { HumanSupportScreenLayout ( ) }) as ( ( androidx.compose.runtime.Composer , Int ) -> Unit )
}
